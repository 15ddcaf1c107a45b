package com.mh.shortx.module.drawing.loader;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.mh.shortx.module.drawing.bean.PosterBean;
import com.mh.shortx.module.drawing.bean.PosterBucketBean;
import com.mh.shortx.module.drawing.bean.PosterSource;

import java.util.ArrayList;
import java.util.List;

import app.local.db.CacheDatabase;
import app.user.UserManager;
import cn.quavatro.core.bean.ResultItemsModel;
import data.loader.ItemsLoader;
import obb.ObbLoader;

/**
 * Stand-in written from its callers: the card pager's list of poster sources.
 * "bucket_datas?id=N" is bucket N of the poster data pack (the one the poster tab shows, key
 * app_poster_buckets), in one page; "user/favor" is the user's favourite posters from the local
 * database, PAGE_SIZE a page. Other paths give an empty list.
 */
public class PosterCardDataProvider extends ItemsLoader {

    public static final String BUCKETS_KEY = "app_poster_buckets";
    public static final int PAGE_SIZE = 20;

    @Override
    public ResultItemsModel queryItems(boolean refresh, String path, int page, String base, boolean update, int order) {
        ResultItemsModel result = new ResultItemsModel();
        List<PosterSource> items = new ArrayList<>();
        result.setCode(0);
        result.setHasData(false);
        if ("user/favor".equals(path)) {
            List<PosterBean> posters = CacheDatabase.getInstance().listPosterRecords(UserManager.getInstance().getUid(), 0, PAGE_SIZE, page);
            for (PosterBean poster : posters) {
                items.add(PosterSource.source_by_poster(poster));
            }
            result.setHasData(posters.size() >= PAGE_SIZE);
        } else if (path != null && path.startsWith("bucket_datas") && page == 0) {
            long id = parseId(path);
            ArrayList<PosterBucketBean> buckets = ObbLoader.getObject(BUCKETS_KEY, new TypeToken<ArrayList<PosterBucketBean>>() {
            }.getType());
            if (buckets != null) {
                for (PosterBucketBean bucket : buckets) {
                    if (bucket != null && bucket.getId() == id && bucket.getDatas() != null) {
                        for (PosterBean poster : bucket.getDatas()) {
                            items.add(PosterSource.source_by_poster(poster));
                        }
                    }
                }
            }
        }
        result.setData(items);
        return result;
    }

    public static long parseId(String path) {
        try {
            return Long.parseLong(Uri.parse("list://" + path).getQueryParameter("id"));
        } catch (Exception e) {
            return -1;
        }
    }
}
