/*
 * Copies the logged-in user's favorites from the server into the local database until it has
 * succeeded once. syncUserFavors returns early after the async_user_info flag is set. Otherwise
 * UserFavorFetcher pages through the server on an io thread from a cursor cached in ConfigManager,
 * and UserFavorFlagObserver sets the flag on the main thread only when paging completed.
 */
package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.api.ApiService;
import app.core.ConfigManager;
import app.AppContext;
import io.reactivex.functions.Function;
import app.local.db.CacheDatabase;
import network.ApiClient;
import io.reactivex.Observable;
import app.rx.BaseObserver;
import io.reactivex.schedulers.Schedulers;
import app.user.UserManager;

import cn.quavatro.core.bean.ResultModel;

import com.mh.shortx.module.bean.user.UserFavorBean;

import java.util.List;

import retrofit2.Response;

/***
 * 持久化本地数据
 */
public class UserFavorSync {

    public void syncUserFavors() {
        boolean async = AppContext.getContext().getSharedPreferences("app_task_info",
                Context.MODE_PRIVATE).getBoolean("async_user_info", false);
        if (async) {
            // 已完成同步，无需重新同步
            return;
        }
        Observable.just("check")
                .subscribeOn(Schedulers.io())
                .map(new UserFavorFetcher())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UserFavorFlagObserver());
    }

    public static class UserFavorFetcher implements Function<String, Boolean> {
        @Override
        public Boolean apply(@NonNull String s) {
            long uid = UserManager.getInstance().getUid();
            // No user id gives false, so the flag stays unset and a later call tries again.
            if (uid < 1) {
                return false;
            }
            // base keeps this initial value if reading the cached cursor throws.
            String base = "";
            try {
                // 上次同步结束的记录
                base = (String) ConfigManager.getInstance().getCached("user_favor_async_base");
            } catch (Exception exception) {

            }
            boolean success;
            do {
                // 此过程为增量更新
                success = false;
                try {
                    Response<ResultModel<List<UserFavorBean>>> response = ApiClient.createService(ApiService.class)
                            .getAsyncFavors(base).execute();
                    if (response != null && response.code() == 200) {
                        ResultModel<List<UserFavorBean>> result = response.body();
                        // A body code of 1 ends paging as complete without reading any data.
                        if (result.getCode() == 1) {
                            success = true;
                            break;
                        }
                        // An empty page ends with success still false, so the flag is not set and
                        // the next call retries from the saved cursor.
                        if (result.getData() == null || result.getData().size() < 1) {
                            break;
                        }
                        // The message field carries the next cursor. It is saved after the rows,
                        // so an interrupted run resumes from this page.
                        base = result.getMsg();
                        if (base == null) {
                            base = "";
                        }
                        for (UserFavorBean feed : result.getData()) {
                            CacheDatabase.getInstance().saveUserFavor(uid, feed);
                        }
                        // 保存检索页
                        ConfigManager.getInstance().saveWithExpiry("user_favor_async_base", base, 0L);
                        // A full page of 100 or more asks for the next one. Example: pages of 100,
                        // 100 and 37 make three requests and two continues, and return true.
                        if(result.getData().size() >= 100){
                            continue;
                        }
                        success = true;
                    }
                } catch (Exception exception) {

                }
                // Reached after a short page, a non-200 reply or an exception caught above; only
                // the short page leaves success true.
                break;
            } while (true);
            return success;
        }
    }

    public static class UserFavorFlagObserver extends BaseObserver<Boolean> {

        @Override
        public void onNext(@NonNull Boolean flag) {
            if (flag) {
                AppContext.getContext().getSharedPreferences("app_task_info",
                        Context.MODE_PRIVATE).edit().putBoolean("async_user_info", true).commit();
            }
        }

    }
}
