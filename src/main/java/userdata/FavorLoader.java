package userdata;

import app.local.db.CacheDatabase;
import cn.quavatro.core.bean.ResultItemsModel;

/**
 * Stand-in (written for the build): pages of the items a visitor (not logged in) marked as liked,
 * newest first.
 */
public class FavorLoader extends LocalItemsLoader {

    @Override
    public ResultItemsModel queryItems(boolean refresh, String path, int page, String base, boolean update, int order) {
        return toResult(CacheDatabase.getInstance().listVisitorFavors(PAGE_SIZE, page));
    }
}
