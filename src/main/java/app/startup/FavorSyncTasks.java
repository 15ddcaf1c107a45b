/*
 * Offers to move favorites saved while logged out into the signed-in account. syncFavorites checks
 * on an io thread that a user is logged in and that visitor favors exist, and FavorSyncDialog then
 * asks on the main thread. A refusal stores a skip flag, while acceptance runs FavorUploader on an
 * io thread and FavorSyncResultObserver shows its outcome as a toast. The skip flag is honored
 * only when the caller passes showTips as true.
 */
package app.startup;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.api.ApiService;
import app.AppContext;
import app.feeds.ToastUtils;
import io.reactivex.functions.Function;
import app.local.db.CacheDatabase;
import network.ApiClient;
import io.reactivex.Observable;
import app.rx.BaseObserver;
import app.rx.WeakRefObserver;
import io.reactivex.schedulers.Schedulers;
import app.user.UserManager;

import cn.quavatro.core.bean.ResultModel;

import com.google.gson.Gson;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class FavorSyncTasks {

    public void syncFavorites(Context context, boolean showTips) {
        // A null context returns at once, since the dialog needs one to be built.
        if (context == null) {
            return;
        }
        Observable.just("check")
                .subscribeOn(Schedulers.io())
                .map(new FavorSyncPredicate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FavorSyncDialog(context, showTips));
    }

    public static class FavorSyncPredicate implements Function<String, Boolean> {

        @Override
        public Boolean apply(@NonNull String s) {
            boolean loggedIn = UserManager.getInstance().isLoggedIn();
            // False when logged out or when listVisitorFavors(3, 0) returns an empty list, so no
            // dialog appears in either case.
            return loggedIn && CacheDatabase.getInstance()
                    .listVisitorFavors(3, 0).size() > 0;
        }
    }

    public static class FavorSyncDialog extends WeakRefObserver<Context, Boolean> {

        public final boolean syncPrompt;

        public FavorSyncDialog(Context context, boolean syncPrompt) {
            super(context);
            this.syncPrompt = syncPrompt;
        }

        @Override
        public void onReferenceNext(Context reference, Boolean aBoolean) {
            // The context was handed to WeakRefObserver, and nothing is shown when the reference
            // received here is null or the check was false.
            if (reference == null || !aBoolean) {
                return;
            }
            // With syncPrompt false the stored skip flag is ignored and the dialog is shown
            // anyway. The dialog cannot be cancelled, so one of its buttons must be chosen.
            if (syncPrompt && AppContext.getContext().getSharedPreferences("app_task_info",
                    Context.MODE_PRIVATE).getBoolean("skip_favor_check", false)) {
                // 用户设置跳过同步
                return;
            }
            // 显示同步提示
            new AlertDialog.Builder(reference)
                    .setCancelable(false)
                    .setMessage("系统检测到本地存在收藏信息，是否同步至当前账号收藏夹？")
                    .setNegativeButton("不同步", FavorSyncDialog::skipFavorSync)
                    .setPositiveButton("同步收藏", FavorSyncDialog::startFavorSync)
                    .show();
        }

        /**
         * Errors from the check are dropped, so neither a dialog nor a message appears.
         */
        @Override
        public void onReferenceError(Context reference, Throwable e) {

        }

        /**
         * Stores the flag read when syncPrompt is true, so later prompted checks stay silent.
         */
        public static void skipFavorSync(DialogInterface dialog, int which) {
            AppContext.getContext().getSharedPreferences("app_task_info",
                    Context.MODE_PRIVATE).edit().putBoolean("skip_favor_check", true)
                    .commit();
        }

        /**
         * Uploads on an io thread and reports on the main thread, independently of the dialog's
         * context.
         */
        public static void startFavorSync(DialogInterface dialog, int which) {
            Observable.just("async")
                    .subscribeOn(Schedulers.io())
                    .map(new FavorUploader())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new FavorSyncResultObserver());
        }
    }

    public static class FavorUploader implements Function<String, Boolean> {

        @Override
        public Boolean apply(@NonNull String s) throws Exception {
            // 同步本地用户收藏的储存
            boolean loggedIn = UserManager.getInstance().isLoggedIn();
            // min counts accepted batches; a logged-out user gets 0 and therefore false.
            int min;
            if (loggedIn) {
                min = 0;
                do {
                    // Always the first page: the rows of each accepted batch are removed below, so
                    // the next batch starts at offset 0 again.
                    List<BaseFeedsBean> list = CacheDatabase.getInstance()
                            .queryVisitorFavors(50, 0, false);
                    if (list == null || list.size() < 1) {
                        break;
                    }
                    // The body sent is the JSON object {"favor": [ids]}, and only feeds with a
                    // positive id are put in the list.
                    Map<String, List<Long>> raw = new HashMap<>();
                    List<Long> favors = new ArrayList<>();
                    for (BaseFeedsBean feed : list) {
                        if (feed != null && feed.getId() > 0L) {
                            favors.add(feed.getId());
                        }
                    }
                    raw.put("favor", favors);
                    try {
                        Response<ResultModel<String>> response = ApiClient
                                .createService(ApiService.class)
                                .batchOperatePosts(new Gson().toJson(raw)).execute();
                        // Success needs HTTP 200 and a body code of 0; any other reply, or an
                        // IOException, ends the loop with the batches accepted so far. Example:
                        // 120 stored favors give batches of 50, 50 and 20 and then an empty read,
                        // so min is 3 and the result is true. If the second batch is refused, min
                        // is 1, the result is still true and 70 rows stay local.
                        if (response != null && response.code() == 200 && response
                                .body().getCode() == 0) {
                            // Every row of the accepted batch is removed, including any left out
                            // of the id list.
                            for (BaseFeedsBean feed : list) {
                                CacheDatabase.getInstance().removeVisitorFavor(feed);
                            }
                            min++;
                            continue;
                        }
                    } catch (IOException e) {

                    }
                    break;
                } while (true);
                return min > 0;
            }
            min = 0;
            return min > 0;
        }
    }

    /**
     * Any exception other than IOException thrown during the upload reaches onError and shows the
     * same failure text as a false result.
     */
    public static class FavorSyncResultObserver extends BaseObserver<Boolean> {

        @Override
        public void onNext(@NonNull Boolean flag) {
            if (flag) {
                ToastUtils.showNotice("收藏同步成功!");
            } else {
                ToastUtils.showNotice("收藏同步失败，请再次登陆后同步!");
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            ToastUtils.showNotice("收藏同步失败，请再次登陆后同步!");
        }
    }
}
