package app.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.api.ApiService;
import app.rx.BaseObserver;
import app.util.ActivityLauncher;
import cn.quavatro.core.component.update.dialog.UpdateDialogActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import network.ApiClient;

/**
 * Stand-in (written for the build): asks the server whether a newer version than the installed one exists,
 * keeps the answer for the settings page and opens the update dialog.
 */
public final class UpdateChecker {

    public interface UpdateCallback {
        /**
         * @param result    the check reached the server and was understood
         * @param msg       the server's message, or the error
         * @param hasUpdate a newer version exists (then info describes it)
         */
        void onResult(boolean result, String msg, boolean hasUpdate, UpdateInfo info);
    }

    /** The newer version found by the last check, or null. */
    private static UpdateInfo cachedUpdate;

    private UpdateChecker() {
    }

    public static UpdateInfo getCachedUpdate() {
        return cachedUpdate;
    }

    /**
     * Silent check (e.g. when the main page opens): only a newer version shows the dialog.
     */
    public static void check(Activity activity) {
        requestUpdate(activity, true, 0, null);
    }

    /**
     * @param showDialog open the update dialog when a newer version exists
     * @param delayMillis wait this long before asking
     */
    public static void requestUpdate(Activity activity, boolean showDialog, int delayMillis, UpdateCallback callback) {
        if (activity == null) {
            return;
        }
        final int current = ActivityLauncher.getVersion(activity, null);
        new Handler(Looper.getMainLooper()).postDelayed(() -> ApiClient.createService(ApiService.class)
                .checkUpdate(current)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UpdateInfo>() {
                    @Override
                    public void onNext(UpdateInfo info) {
                        onUpdateInfo(activity, showDialog, current, info, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onResult(false, "检查更新失败,请稍后重试!", false, null);
                        }
                    }
                }), Math.max(0, delayMillis));
    }

    static void onUpdateInfo(Activity activity, boolean showDialog, int currentVersion, UpdateInfo info, UpdateCallback callback) {
        if (info == null || info.getCode() != 0) {
            if (callback != null) {
                callback.onResult(false, info == null ? "检查更新失败,请稍后重试!" : info.getMsg(), false, null);
            }
            return;
        }
        boolean hasUpdate = info.getData() != null && info.getData().getVersion() > currentVersion;
        cachedUpdate = hasUpdate ? info : null;
        if (hasUpdate && showDialog && !activity.isFinishing()) {
            UpdateDialogActivity.startUpdateDialog(activity, info);
        }
        if (callback != null) {
            callback.onResult(true, info.getMsg(), hasUpdate, hasUpdate ? info : null);
        }
    }
}
