/*
 * Keeps a local SQLite cache of per-user read history, guest likes, signed-in favor keys and saved
 * poster records. All callers share one helper through getInstance. History and guest-like rows
 * store each bean as bytes from SerializationUtils. Poster rows store Gson JSON, and posts_favor
 * rows hold only ids. History and poster methods turn any uid below 1 into 0, the guest owner.
 * migrateVisitorUid later hands guest poster rows to the signed-in user, and schedulePurge deletes
 * history older than 30 days on an io thread.
 */
package app.local.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.mh.shortx.module.bean.feeds.FeedsDailyBean;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsEssayBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;
import com.mh.shortx.module.bean.feeds.FeedsVideoBean;
import com.mh.shortx.module.bean.user.UserFavorBean;
import com.mh.shortx.module.drawing.bean.PosterBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.AppContext;

import app.util.SerializationUtils;

import cachedb.DatabaseHelperBase;

import io.reactivex.Observable;

import app.rx.BaseObserver;

import app.user.UserManager;

import io.reactivex.schedulers.Schedulers;

public class CacheDatabase extends DatabaseHelperBase {
    /**
     * Shared helper, created lazily by getInstance and set back to null by closeInstance.
     */
    public static CacheDatabase instance;

    /**
     * Passed to the helper as the schema version; on existing files a higher value runs onUpgrade
     * with the old number, so a new table must be created both in onCreate and in a matching
     * onUpgrade branch.
     */
    public static final int DB_VERSION = 2;

    /**
     * 创建对象管理
     *
     * @param context 上下文
     */
    public CacheDatabase(Context context, String db_name, int version) {
        super(context, db_name, null, version);
    }

    /**
     * Synchronized so concurrent first callers build only one helper on the app context's
     * "app_data.bat" file.
     */
    public static synchronized CacheDatabase getInstance() {
        if (instance == null) {
            instance = new CacheDatabase(AppContext.getContext(), "app_data.bat", DB_VERSION);
        }
        return instance;
    }

    /**
     * Clearing the field after close makes the next getInstance open a new helper instead of
     * returning the closed one.
     */
    public static void closeInstance() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

    /**
     * Runs only for a new database file, so it builds the full current schema, including
     * poster_record; the "if not exists" clauses make the statements safe to repeat.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 收藏
        db.execSQL("create table if not exists posts_favor(uid integer,type integer,cid integer,bid integer,update_at integer NOT NULL, primary key (uid, type, cid));");
        db.execSQL("create index if not exists bid on posts_favor(bid);");
        // 游客数据
        db.execSQL("create table if not exists visitor_posts_favor(type integer,cid integer,data text,update_at integer NOT NULL, primary key (type, cid));");
        db.execSQL("create index if not exists update_at on visitor_posts_favor(update_at);");
        // 已读
        db.execSQL("create table if not exists look_history(uid integer,cid integer,data text,update_at integer NOT NULL, primary key (uid, cid));");
        db.execSQL("create index if not exists update_at on look_history(update_at);");
        // 海报记录
        db.execSQL("create table if not exists poster_record(uid integer,type integer,cid integer,bid integer, data text,update_at integer NOT NULL, primary key (uid, type, cid));");
        db.execSQL("create index if not exists bid on poster_record(bid);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 files lack only poster_record; the statements match onCreate so both paths
        // give the same table.
        if (oldVersion < 2) {
            // 海报记录
            db.execSQL("create table if not exists poster_record(uid integer,type integer,cid integer,bid integer, data text,update_at integer NOT NULL, primary key (uid, type, cid));");
            db.execSQL("create index if not exists bid on poster_record(bid);");
        }
    }

    /**
     * Adds a row only the first time a content id is seen for a user; a repeat view returns true
     * without touching update_at, so the list stays ordered by first view time.
     */
    public boolean saveLookHistory(long uid, BaseFeedsBean bean) {
        if (bean == null || bean.getId() < 1) {
            // 数据无效
            return false;
        } else if (hasLookHistory(uid, bean.getId())) {
            // 已存在不再插入
            return true;
        }
        ContentValues values = new ContentValues();
        // Any uid below 1, including negatives, is stored as 0, the same key the read methods use
        // for guests.
        values.put("uid", uid < 1 ? 0 : uid);
        values.put("cid", bean.getId());
        values.put("data", SerializationUtils.serialize(bean));
        // Timestamps are Unix seconds, which deleteExpiredHistory compares against.
        values.put("update_at", System.currentTimeMillis() / 1000L);

        // insert returns -1 on failure and a row id otherwise, so any non-negative result counts
        // as success.
        return (getWritableDatabase().insert("look_history", null, values) >= 0);
    }

    /**
     * Pages are zero-based and newest first; for length 20 and page 2 the offset is 40, giving
     * rows 41 to 60.
     */
    public List<BaseFeedsBean> listLookHistory(long uid, int length, int page) {
        if (uid < 1) {
            uid = 0;
        }
        List<BaseFeedsBean> beans = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(String.format("SELECT data FROM %s WHERE uid=%d ORDER BY update_at DESC LIMIT %d OFFSET %d", "look_history", uid, length, length * page), null);
        if (cursor == null) {
            return beans;
        }
        int dataIndex = cursor.getColumnIndex("data");
        BaseFeedsBean bean;
        // Rows that fail to decode or are not valid are skipped, so a page may hold fewer than
        // length beans even when more rows exist.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            try {
                bean = deserializeBean(cursor.getBlob(dataIndex));
                if (bean == null || !bean.isValid()) {
                    // 不支持的数据类型
                    continue;
                }
                // Each loaded bean gets its processed flag reset to false before it is returned.
                bean.setProcessed(false);
                beans.add(bean);
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return beans;
    }

    /**
     * A cid below 1 is never stored, so it returns false without a query; uid is mapped to 0 the
     * same way saveLookHistory does.
     */
    public boolean hasLookHistory(long uid, long cid) {
        if (cid < 1) {
            return false;
        } else if (uid < 1) {
            uid = 0;
        }
        boolean has = false;
        // Only the row count is used; the selected columns do not matter.
        Cursor cursor = getReadableDatabase().query("look_history",
                null,
                String.format("uid=%d AND cid=%d", uid, cid),
                null,
                null,
                null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            // 已存在
            has = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return has;
    }

    /**
     * Cutoff is now minus 30 days in seconds (30 × 86400 = 2,592,000); it returns true only if at
     * least one row was removed.
     */
    public boolean deleteExpiredHistory() {
        // 已过期
        long expired = (System.currentTimeMillis() / 1000L) - 30 * 24 * 60 * 60;
        return getWritableDatabase().delete("look_history",
                String.format("update_at<%d", expired), null) > 0;
    }

    // 点赞

    /**
     * 添加游客点赞记录
     *
     * @param bean 点赞数据
     * @return bool
     */
    public boolean addVisitorFavor(BaseFeedsBean bean) {
        if (bean == null || bean.getId() < 1) {
            return false;
        } else if (hasVisitorFavor(bean)) {
            // 存在
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("type", favorTypeOf(bean));
        values.put("cid", bean.getId());
        values.put("data", SerializationUtils.serialize(bean));
        values.put("update_at", System.currentTimeMillis() / 1000L);

        return (getWritableDatabase().insert("visitor_posts_favor", null, values) >= 0);
    }

    /**
     * 获取游客点赞记录
     *
     * @param length 每页数量
     * @param page   页码
     * @return beans
     */
    public List<BaseFeedsBean> listVisitorFavors(int length, int page) {
        // Newest likes first, the same as queryVisitorFavors with orderDesc true.
        return queryVisitorFavors(length, page, true);
    }

    /**
     * 获取游客点赞记录
     *
     * @param length     每页数量
     * @param page       页码
     * @param orderDesc  排序
     * @return beans
     */
    public List<BaseFeedsBean> queryVisitorFavors(int length, int page, boolean orderDesc) {
        List<BaseFeedsBean> beans = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(String.format("SELECT data FROM %s ORDER BY update_at %s LIMIT %d OFFSET %d", "visitor_posts_favor", orderDesc ? "DESC" : "ASC", length, length * page), null);
        if (cursor == null) {
            return beans;
        }
        int dataIndex = cursor.getColumnIndex("data");
        BaseFeedsBean bean;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            try {
                bean = deserializeBean(cursor.getBlob(dataIndex));
                if (bean == null || !bean.isValid()) {
                    // 不支持的数据类型
                    continue;
                }
                bean.setFavor(true);
                beans.add(bean);
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return beans;
    }

    /**
     * 检查游客点赞数据是否存在
     *
     * @param bean 点赞数据
     * @return boolean
     */
    public boolean hasVisitorFavor(BaseFeedsBean bean) {
        if (bean == null || bean.getId() < 1) {
            return false;
        }
        boolean has = false;
        Cursor cursor = getReadableDatabase().query("visitor_posts_favor",
                null,
                String.format("type=%d AND cid=%d", favorTypeOf(bean), bean.getId()),
                null,
                null,
                null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            // 已存在
            has = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return has;
    }

    /**
     * 取消游客点赞
     *
     * @param bean 点赞数据
     * @return boolean
     */
    public boolean removeVisitorFavor(BaseFeedsBean bean) {
        // Short-circuits on a null bean or an id below 1; true only if a row was actually deleted.
        return bean != null && bean.getId() >= 1 && getWritableDatabase().delete("visitor_posts_favor",
                String.format("type=%d AND cid=%d", favorTypeOf(bean), bean.getId()), null) > 0;
    }

    /**
     * These codes are stored in the type column of posts_favor and visitor_posts_favor, so
     * changing them hides rows already saved; null and any bean that is none of the three listed
     * kinds give 0.
     */
    public int favorTypeOf(BaseFeedsBean bean) {
        if (bean != null) {
            if (bean instanceof FeedsSaidBean) {
                // 说说
                return 1;
            } else if (bean instanceof FeedsVideoBean) {
                // 视频
                return 2;
            } else if (bean instanceof FeedsEssayBean) {
                // 文章
                return 8;
            }
        }
        return 0;
    }

    // Bean版本映射
    public BaseFeedsBean deserializeBean(byte[] data) {
        if (data == null) {
            return null;
        }
        Serializable serializable = SerializationUtils.deserialize(data);
        if (serializable == null) {
            return null;
        } else if (serializable instanceof BaseFeedsBean) {
            return (BaseFeedsBean) serializable;
        } else if (serializable instanceof com.mh.shortx.module.bean.feed.FeedsDailyBean) {
            return new FeedsDailyBean((com.mh.shortx.module.bean.feed.FeedsDailyBean) serializable);
        } else if (serializable instanceof com.mh.shortx.module.bean.feed.FeedsSaidBean) {
            return new FeedsSaidBean((com.mh.shortx.module.bean.feed.FeedsSaidBean) serializable);
        } else if (serializable instanceof com.mh.shortx.module.bean.feed.FeedsEssayBean) {
            return new FeedsEssayBean((com.mh.shortx.module.bean.feed.FeedsEssayBean) serializable);
        } else if (serializable instanceof com.mh.shortx.module.bean.feed.FeedsVideoBean) {
            return new FeedsVideoBean((com.mh.shortx.module.bean.feed.FeedsVideoBean) serializable);
        }
        return null;
    }

    /**
     * 保存海报记录
     *
     * @param uid  用户ID
     * @param type 类型
     * @param bean 海报信息
     * @return boolean
     */
    public boolean savePosterRecord(long uid, int type, PosterBean bean, long bid) {
        if (bean == null || bean.getId() < 1) {
            // 数据无效
            return false;
        }
        if (uid < 1) {
            uid = 0;
        }
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("type", type);
        values.put("cid", bean.getId());
        values.put("bid", bid);
        // Poster beans are stored as JSON text, unlike feeds beans, and listPosterRecords parses
        // them back with Gson.
        values.put("data", new Gson().toJson(bean));
        values.put("update_at", System.currentTimeMillis() / 1000L);

        return (getWritableDatabase().replace("poster_record", null, values) >= 0);
    }

    /**
     * 检查海报是否存在
     *
     * @param uid  用户ID
     * @param type 类型
     * @param cid  内容id
     * @return boolean
     */
    public boolean hasPosterRecord(long uid, int type, long cid) {
        if (uid < 1) {
            uid = 0;
        }
        boolean has = false;
        Cursor cursor = getReadableDatabase().query("poster_record",
                null,
                String.format("uid=%d AND type=%d AND cid=%d", uid, type, cid),
                null,
                null,
                null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            // 已存在
            has = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return has;
    }

    /**
     * 删除海报
     *
     * @param uid  用户ID
     * @param type 类型
     * @param cid  内容Id
     * @return boolean
     */
    public boolean removePosterRecord(long uid, int type, long cid) {
        if (uid < 1) {
            uid = 0;
        }
        return getWritableDatabase().delete("poster_record",
                String.format("uid=%d AND type=%d AND cid=%d", uid, type, cid), null) > 0;
    }

    /**
     * Same zero-based paging as listLookHistory, filtered by owner and poster type; rows whose
     * JSON fails to parse or gives an invalid bean are skipped.
     */
    public List<PosterBean> listPosterRecords(long uid, int type, int length, int page) {
        if (uid < 1) {
            uid = 0;
        }
        List<PosterBean> posters = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(String.format("SELECT data FROM %s WHERE uid=%d AND type=%d ORDER BY update_at DESC LIMIT %d OFFSET %d", "poster_record", uid, type, length, length * page), null);
        if (cursor == null) {
            return posters;
        }
        int dataIndex = cursor.getColumnIndex("data");
        PosterBean bean;
        // 序列化获取
        Gson gson = new Gson();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            try {
                bean = gson.fromJson(cursor.getString(dataIndex), PosterBean.class);
                if (bean == null || !bean.isValid()) {
                    // 不支持的数据类型
                    continue;
                }
                posters.add(bean);
            } catch (Exception ignored) {
            }
        }
        cursor.close();
        return posters;
    }


    // 调度清扫
    public void schedulePurge() {
        Observable.just(1).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(this::purgeExpiredHistory)
                .subscribe(new BaseObserver());
    }

    /**
     * Fits the map function shape; the emitted integer is ignored.
     */
    public final Boolean purgeExpiredHistory(Integer integer) throws Exception {
        return deleteExpiredHistory();
    }

    /**
     * 新增收藏
     *
     * @param uid   用户UID
     * @param bean  内容
     * @return result
     */
    public boolean saveFavorWithBid(long uid, BaseFeedsBean bean, long bid) {
        if (uid < 1 || bean == null || bean.getId() < 1) {
            // 数据无效
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("type", favorTypeOf(bean));
        values.put("cid", bean.getId());
        values.put("bid", bid);
        values.put("update_at", System.currentTimeMillis() / 1000L);

        return (getWritableDatabase().replace("posts_favor", null, values) >= 0);
    }

    /**
     * 新增收藏记录
     *
     * @param uid   用户UID
     * @param ufb   收藏内容
     * @return result
     */
    public boolean saveUserFavor(long uid, UserFavorBean ufb) {
        if (uid < 1 || ufb == null || ufb.getCid() < 1) {
            // 数据无效
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("type", ufb.getType());
        values.put("cid", ufb.getCid());
        values.put("bid", ufb.getBid());
        values.put("update_at", System.currentTimeMillis() / 1000L);

        return (getWritableDatabase().replace("posts_favor", null, values) >= 0);
    }

    /**
     * 检查是否存在收藏
     *
     * @param uid   用户UID
     * @param bean 投稿
     */
    public boolean hasFavor(long uid, BaseFeedsBean bean) {
        if (uid < 1 || bean == null || bean.getId() < 1) {
            return false;
        }
        boolean has = false;
        Cursor cursor = getReadableDatabase().query("posts_favor",
                null,
                String.format("uid=%d AND type=%d AND cid=%d", uid, favorTypeOf(bean), bean.getId()),
                null,
                null,
                null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            // 已存在
            has = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return has;
    }

    /**
     * 随机获取收藏内容ID
     *
     * @param uid 用户ID
     * @param bid 可选，大于0时按其筛选
     * @return id
     */
    public long randomFavorCid(long uid, long bid) {
        if (uid < 1) {
            return 0;
        }
        String where = String.format("uid=%d AND type=%d", uid, 1);
        if (bid > 0) {
            where += " AND bid=" + bid;
        }
        String query = "SELECT cid FROM posts_favor WHERE " + where + " ORDER BY RANDOM() LIMIT 1;";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor == null) {
            return 0;
        }
        long cid = 0;
        // LIMIT 1 plus the break means at most one row is read; an empty cursor leaves cid at 0.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            try {
                cid = cursor.getLong(cursor.getColumnIndex("cid"));
            } catch (Exception ignored) {
            }
            break;
        }
        cursor.close();
        return cid;
    }

    /**
     * 取消收藏本地记录
     *
     * @param uid  用户UID
     * @param bean 投稿
     */
    public boolean removeFavor(long uid, BaseFeedsBean bean) {
        return uid >= 1 && bean != null && bean.getId() >= 1 && getWritableDatabase().delete("posts_favor",
                String.format("uid=%d AND type=%d AND cid=%d", uid, favorTypeOf(bean), bean.getId()), null) > 0;
    }

    /**
     * 将游客的海报记录转换为当前用户的UID
     */
    public void migrateVisitorUid() {
        long uid = UserManager.getInstance().getUid();
        if (uid < 1) {
            return;
        }
        try {
            getWritableDatabase().execSQL("UPDATE poster_record SET uid=" + uid + " WHERE uid=0");
        } catch (Exception ignored) {
        }
    }
}
