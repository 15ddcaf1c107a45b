package userdata;

import app.local.db.CacheDatabase;
import app.user.UserManager;
import cn.quavatro.core.bean.ResultItemsModel;

/**
 * Stand-in (written for the build): pages of the current user's viewing history, newest first.
 */
public class HistoryLoader extends LocalItemsLoader {

    @Override
    public ResultItemsModel queryItems(boolean refresh, String path, int page, String base, boolean update, int order) {
        return toResult(CacheDatabase.getInstance().listLookHistory(UserManager.getInstance().getUid(), PAGE_SIZE, page));
    }
}
