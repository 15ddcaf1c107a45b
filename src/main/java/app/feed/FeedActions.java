/*
 * Static helpers for actions on one feed item. Reporting, deleting and generic operations each
 * pass the login check in UserAuthorizeActivity.checkLogin, then go on only with a valid token,
 * ending in an operatePost call with an action name and description. Server outcomes reach a
 * NamedConsumer<Integer> as the response code, or -1 on error. Copying puts the title on the
 * clipboard, records the item in the look history, and may hand the images to a ClipboardShare
 * taken from ObjectStore. ImageSaveListener turns download callbacks into toasts.
 */
package app.feed;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiService;
import app.core.ObjectStore;
import app.feeds.ToastUtils;
import app.local.db.CacheDatabase;
import app.rx.BaseObserver;
import app.user.UserManager;
import app.util.AppUtils;

import app.AppContext;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserToken;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;

import download.DownloadListener;

import functional.NamedConsumer;

import java.io.File;

import network.ApiClient;

import app.share.ClipboardShare;

/**
 * 内容操作,举报,删除,复制
 */
public class FeedActions {
    public static void showReportDialog(Context context, long feed, NamedConsumer<Integer> callback) {
        final CharSequence[] array = context.getResources().getTextArray(R.array.posts_report_array);
        // The dialog lists the report reasons, and the chosen row's label later becomes the report
        // description.
        new AlertDialog.Builder(context).setItems(array, (dialog, which) -> onReportItemClicked(context, feed, array, callback, dialog, which))
                .show();
    }

    public static void onReportItemClicked(Context context, long feed, CharSequence[] array, NamedConsumer<Integer> callback, DialogInterface dialog, int which) {
        UserAuthorizeActivity.checkLogin(context, (token) -> {
            reportFeedSelected(feed, array, which, callback, token);
        });
    }

    public static void reportFeedSelected(long feedId, CharSequence[] array, int which, NamedConsumer<Integer> callback, UserToken token) {
        // Nothing happens when the token is missing or invalid.
        if (token != null && token.isValid()) {
            ToastUtils.showMessageShort("举报成功!");
            // A row index outside the array gives an empty description instead of throwing; for
            // example, 3 reasons and which 5 sends "".
            callFeedAction(token.getUid(), feedId, "report", array.length > which ? array[which] + "" : "", callback);
        }
    }

    public static void deleteFeedAuthorized(Context activity, long id, NamedConsumer<Integer> callback) {
        UserAuthorizeActivity.checkLogin(activity, (token) -> {
            performDelete(id, callback, token);
        });
    }

    public static void performDelete(long id, NamedConsumer<Integer> callback, UserToken token) {
        // As with reporting, a missing or invalid token means no request and no callback.
        if (token != null && token.isValid()) {
            callFeedAction(token.getUid(), id, "delete", "", callback);
        }
    }

    public static void requestFeedActionAuthorized(Context context, long id, String action, String desc, NamedConsumer<Integer> callback) {
        UserAuthorizeActivity.checkLogin(context, (token) -> {
            requestFeedAction(id, action, desc, callback, token);
        });
    }

    public static void requestFeedAction(long id, String action, String desc, NamedConsumer<Integer> callback, UserToken token) {
        if (token != null && token.isValid()) {
            // CodeCallbackSubscriber delivers the code, or -1 on error, on the main thread,
            // because of observeOn.
            ApiClient.createService(ApiService.class)
                    .operatePost(id, action, desc)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CodeCallbackSubscriber(callback));
        }
    }

    public static void callFeedAction(long uid, long id, String action, String desc, NamedConsumer<Integer> callback) {
        // Unlike requestFeedAction, results are observed on an io thread, so the callback runs off
        // the main thread.
        ApiClient.createService(ApiService.class)
                .operatePost(id, action, desc)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<ResultModel<String>>() {
                    @Override
                    public void onNext(@androidx.annotation.NonNull ResultModel<String> wrapper) {
                        if (callback != null) {
                            callback.accept(wrapper.getCode());
                        }
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable e) {
                        if (callback != null) {
                            callback.accept(-1);
                        }
                    }
                });
    }


    public static void saveToHistory(BaseFeedsBean feedsSaidBean) {
        // Wrapping the bean in a one-item stream makes the database write run on the Schedulers.io()
        // scheduler instead of inline.
        Observable.just(feedsSaidBean)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<BaseFeedsBean>() {
                    @Override
                    public void onNext(@androidx.annotation.NonNull BaseFeedsBean feedsSaidBean) {
                        // The uid is read when the write runs, not when saveToHistory is called.
                        CacheDatabase.getInstance().saveLookHistory(UserManager.getInstance().getUid(), feedsSaidBean);
                    }
                });
    }

    public static void copyFeedContent(Context context, BaseFeedsBean feedsSaidBean) {
        // A null context falls back to the application context.
        context = context == null ? AppContext.getContext() : context;

        if (!TextUtils.isEmpty(feedsSaidBean.getTitle())) {
            AppUtils.copyText(context, feedsSaidBean.getTitle());
        }

        saveToHistory(feedsSaidBean);

        boolean isImageDesc = false;
        // Images are handed over only when the auto-image setting is on, the item is a
        // FeedsSaidBean and it has at least one icon.
        if (App.getInstance().getSettings().isCopyAutoImage() && feedsSaidBean instanceof FeedsSaidBean) {
            FeedsSaidBean post = (FeedsSaidBean) feedsSaidBean;
            if (post.getIcons() != null && post.getIcons().size() > 0) {
                ClipboardShare shareService = ObjectStore.getByType(ClipboardShare.class);
                shareService.copyImages(context, feedsSaidBean.getIcon(), feedsSaidBean.getTitle());
                isImageDesc = true;
            }
        }
        // The toast wording depends on whether the image copy was started.
        if (isImageDesc) {
            ToastUtils.showNotice("内容已复制到粘贴板,配图开始下载...");
        } else {
            ToastUtils.showNotice("内容已复制到粘贴板!");
        }
    }

    /**
     * The tag field is a label put in front of each toast; it is separate from the tag argument
     * that every callback receives.
     */
    public static class ImageSaveListener implements DownloadListener {
        public final String tag;

        public ImageSaveListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onProgress(String tag, float progress, long downloadSize) {
        }

        @Override
        public void onComplete(String tag, String error) {
            ToastUtils.showMessage(this.tag + "保存失败:" + tag);
        }

        @Override
        public void onFailure(String tag) {

        }

        @Override
        public boolean onFileReady(String tag, Uri uri, File file) {
            ToastUtils.showMessage(this.tag + "保存完成");
            return false;
        }
    }

}
