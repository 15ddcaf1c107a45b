package userdata;

import app.favorite.db.FavoriteDbHelper;
import cn.quavatro.core.bean.ResultItemsModel;

/**
 * Stand-in (written for the build): pages of the favourites kept by the earlier favourites
 * database.
 */
public class OldFavorLoader extends LocalItemsLoader {

    @Override
    public ResultItemsModel queryItems(boolean refresh, String path, int page, String base, boolean update, int order) {
        return toResult(FavoriteDbHelper.getInstance().loadFavorites(PAGE_SIZE, page));
    }
}
