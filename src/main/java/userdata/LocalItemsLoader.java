package userdata;

import java.util.List;

import cn.quavatro.core.bean.ResultItemsModel;
import data.loader.ItemsLoader;

/**
 * Stand-in (written for the build): the base of the list loaders that read the user's own data
 * from the local databases, PAGE_SIZE items per page (page is counted from 0). A full page means
 * there may be more.
 */
public abstract class LocalItemsLoader extends ItemsLoader {

    public static final int PAGE_SIZE = 20;

    public static ResultItemsModel toResult(List items) {
        ResultItemsModel result = new ResultItemsModel();
        result.setCode(0);
        result.setData(items);
        result.setHasData(items != null && items.size() >= PAGE_SIZE);
        return result;
    }
}
