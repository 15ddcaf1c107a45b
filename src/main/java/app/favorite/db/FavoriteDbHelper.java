/*
 * Reads favorites from a local SQLite file in which each row of table favs holds a Java-serialized
 * object in its data column. A single shared helper is opened through getInstance and released by
 * closeInstance. loadFavorites pages over rows with uid 0, newest _id first, and deserializes each
 * blob. It then turns each of three accepted bean types into the app FeedsDataBean and hands that
 * to convertToFeedsBean, which builds the FeedsSaidBean items for the list. onCreate builds no
 * schema, so reads depend on a favs table already being in the file.
 */
package app.favorite.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.mh.shortx.common.model.SaidDataModel;
import com.mh.shortx.model.bean.app.FeedsDataBean;
import com.mh.shortx.module.bean.common.Icon;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import cachedb.DatabaseHelperBase;
import log.Logger;

public class FavoriteDbHelper extends DatabaseHelperBase {
    /**
     * Shared helper: getInstance creates it, and closeInstance closes it and sets it back to null
     * so the next getInstance opens a fresh one.
     */
    public static FavoriteDbHelper instance;

    public static final int DB_VERSION = 1;


    public FavoriteDbHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * Builds the helper from the application context with DB_VERSION on the first call. Each later
     * call returns that same object until closeInstance runs.
     */
    public static synchronized FavoriteDbHelper getInstance() {
        if (instance == null) {
            synchronized (FavoriteDbHelper.class) {
                instance = new FavoriteDbHelper(AppContext.getContext(), "vdonghua.dat", null, DB_VERSION);
            }
        }
        return instance;
    }

    public static void closeInstance() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

    /**
     * No tables are created here, so a brand-new file has no favs table and its first query fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This delegates to the empty onCreate, so a version change leaves the existing tables and
        // rows as they are.
        onCreate(db);
    }

    /**
     * page is zero-based and the offset is limit times page. For example, limit 20 and page 2 give
     * offset 40, which means rows 41 to 60 in descending _id order. A long page makes the product
     * a long.
     */
    public List<BaseFeedsBean> loadFavorites(int limit, long page) {
        List<BaseFeedsBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Any failure while opening or querying leaves cursor null, so the method returns the
            // empty list.
            cursor = db.rawQuery("select * from favs where uid=0 order by _id desc limit " + limit + " offset " + (limit * page), null);
        } catch (Exception ignored) {
        }
        if (cursor == null) {
            return list;
        }
        // On an empty cursor isAfterLast is already true, so the loop body never runs.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Each row has its own try, so a corrupt or null blob is logged and skipped while
            // later rows still load.
            try {
                byte[] obj = cursor.getBlob(cursor.getColumnIndex("data"));
                Serializable bean = deserialize(obj);
                if (bean != null) {
                    // The common-package FeedsDataBean and SaidDataModel are first wrapped into
                    // the app FeedsDataBean. The app FeedsDataBean is passed as it is, and any
                    // other type is dropped.
                    if (bean instanceof com.mh.shortx.model.bean.common.FeedsDataBean) {
                        com.mh.shortx.model.bean.common.FeedsDataBean model = (com.mh.shortx.model.bean.common.FeedsDataBean) bean;
                        FeedsDataBean data = new FeedsDataBean(model);
                        list.add(convertToFeedsBean(data));
                    } else if (bean instanceof SaidDataModel) {
                        list.add(convertToFeedsBean(new FeedsDataBean((SaidDataModel) bean)));
                    } else if (bean instanceof FeedsDataBean) {
                        list.add(convertToFeedsBean(bean));
                    }
                }
            } catch (Exception e) {
                Logger.log("visitor_favor_list", e.getLocalizedMessage());
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null if the blob cannot be read or cast. A null array fails in the
     * ByteArrayInputStream constructor outside the try, so the exception goes to the caller.
     */
    public Serializable deserialize(byte[] bytes) {
        ByteArrayInputStream in = null;
        ObjectInputStream input = null;
        Serializable model = null;
        in = new ByteArrayInputStream(bytes);
        try {
            input = new ObjectInputStream(in);
            model = (Serializable) input.readObject();
            input.close();
            in.close();
        } catch (Exception e) {
            Logger.log("反序列化失败", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return model;
    }


    /**
     * Only FeedsDataBean input is converted. Null or any other object yields null.
     */
    public final BaseFeedsBean convertToFeedsBean(Object bean) {
        if (bean == null) {
            return null;
        }
        FeedsSaidBean feedsBean = null;
        if (bean instanceof FeedsDataBean) {
            FeedsDataBean dataBean = (FeedsDataBean) bean;
            feedsBean = new FeedsSaidBean();
            feedsBean.setId(dataBean.getId());
            // tid and uid get fixed constants rather than values from the data bean, and every
            // converted item is marked processed and favored.
            feedsBean.setTid(-999L);
            feedsBean.setUid(-1L);
            feedsBean.setName(dataBean.getUname());
            feedsBean.setAvatar(dataBean.getAvatar());
            feedsBean.setTitle(dataBean.getTitle());
            feedsBean.setIcon(dataBean.getIcon());
            feedsBean.setTime(dataBean.getTime());
            feedsBean.setProcessed(true);
            feedsBean.setFavor(true);

            // The icons list has exactly one entry, built from the bean's icon URL and its w and
            // h.
            Icon icon = new Icon();
            icon.setW(dataBean.getW());
            icon.setH(dataBean.getH());
            icon.setUrl(dataBean.getIcon());
            List<Icon> icons = new ArrayList<>();
            icons.add(icon);
            feedsBean.setIcons(icons);
        }
        return feedsBean;
    }
}
