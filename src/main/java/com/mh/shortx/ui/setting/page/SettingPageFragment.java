/*
 * Builds the settings screen: initViews sets the two switches from the shared settings object and
 * registers this fragment as the click or switch listener for every entry. onStateMissing then
 * fills in the video play mode, the image cache size, the version label and whether the logout
 * button shows. Each click first passes a fast-click guard and then branches on the view id to a
 * dialog, a sub-page, an external intent, an update check, cache clearing or logout. Switch
 * changes and video-mode choices write into the shared settings and then call notifyConfigChanged,
 * while collectState and restoreState keep nothing.
 */
package com.mh.shortx.ui.setting.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.ui.FragmentHandlerActivity;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.AppParamConfig;
import com.mh.shortx.ui.common.CommonActivity;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;
import com.mh.shortx.ui.user.common.page.UserAuthorizePageFragment;

import config.ConfigLoader;

import app.core.ObjectStore;

import app.feeds.ToastUtils;

import app.fragments.UserPageFactory;

import java.io.Serializable;
import java.util.HashMap;

import com.facebook.imagepipeline.core.ImagePipelineFactory;

import app.platform.ClickGuard;

import io.reactivex.Observable;

import app.rx.BaseObserver;

import io.reactivex.schedulers.Schedulers;

import app.update.UpdateChecker;

import app.update.UpdateInfo;

import app.user.UserManager;

import app.util.ActivityLauncher;

/**
 * 系统设置项页面管理<br>
 *
 */
public class SettingPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    /**
     * Bound in initViews; updateCacheSize returns early on a null clearSizeText, but
     * onStateMissing and applyVideoPlayMode use actionButton and videoModeText directly, so
     * initViews must run before them.
     */
    public TextView clearSizeText;
    public TextView actionButton;
    public TextView videoModeText;

    @Override
    public String getTitle() {
        return "系统设置";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initViews(View rootView) {
        actionButton = rootView.findViewById(R.id.id_btn);
        clearSizeText = rootView.findViewById(R.id.id_clear_size);
        videoModeText = rootView.findViewById(R.id.id_video_mode_text);

        AppParamConfig config = App.getInstance().getSettings();
        SwitchButton switchCopyAuto = rootView.findViewById(R.id.switch_button_copy_image);
        // Each switch is checked before its listener is attached, so the initial setChecked calls
        // do not reach onCheckedChanged or notifyConfigChanged.
        switchCopyAuto.setChecked(config.isCopyAutoImage());
        switchCopyAuto.setOnCheckedChangeListener(this);

        SwitchButton switchFastCard = rootView.findViewById(R.id.switch_button_fast_card);
        switchFastCard.setChecked(config.isShowFastCard());
        switchFastCard.setOnCheckedChangeListener(this);

        // Every id has to resolve in the layout, because the loop calls setOnClickListener on the
        // findViewById result without a null check; all of them are handled in onClick.
        int[] click_set = new int[]{
                R.id.id_video_mode,
                R.id.id_clear_cache, R.id.id_check_uppdate, R.id.id_push,
                R.id.id_about, R.id.id_privacy, R.id.id_privacy_list, R.id.id_sdk,
                R.id.id_user_agreement, R.id.id_qqqun, R.id.id_account, R.id.id_btn,
                R.id.id_cprivacy, R.id.id_clear_privacy
        };
        for (int id : click_set) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        View view = rootView.findViewById(R.id.id_qqqun);
        if (view != null) {
            // The row stays visible only when the params config holds a non-empty "qqun" value.
            view.setVisibility(TextUtils.isEmpty(ConfigLoader.getParamsConfig().get("qqun", "")) ? View.GONE :View.VISIBLE);
        }
    }

    @Override
    public void onStateMissing() {
        // The stored mode goes through applyVideoPlayMode, which also writes it back to settings;
        // the logout button shows only while a user is logged in.
        applyVideoPlayMode(App.getInstance().getSettings().getVideoPlayMode());
        updateCacheSize();
        updateVersionText();
        actionButton.setVisibility(UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean collectState(Bundle extras, HashMap<String, Serializable> cache) {
        // Both state hooks return false and store nothing; the shown values are read again from
        // settings, the cache and the update checker in onStateMissing.
        return false;
    }

    @Override
    public boolean restoreState(Bundle extras, HashMap<String, Serializable> cache) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The guard is fetched from the shared ObjectStore, and a click it reports as too fast is
        // dropped before any branch runs.
        ClickGuard clickGuard = ObjectStore.getByType(ClickGuard.class);
        if (clickGuard.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.id_video_mode:
                final String[] items = new String[]{"关闭自动播放", "仅WIFI网络自动播放", "总是自动播放"};
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // which is the index into items, 0 to 2, matching the values applyVideoPlayMode
                // handles; once the mode is stored, the settings refresh their network status and
                // config listeners are notified.
                builder.setItems(items, (dialog, which) -> {
                    applyVideoPlayMode(which);
                    App.getInstance().getSettings().updateNetworkStatus(getContext());
                    App.getInstance().notifyConfigChanged();
                });
                builder.show();
                break;
            case R.id.id_about:
                showPage(AboutPageFragment.class.getSimpleName(), null, true);
                break;
            case R.id.id_privacy:
                // The document pages build their address from the host.server system property,
                // falling back to a default host when it is unset.
                showPage("privacy", System.getProperty("host.server", "https://cdn.example") + "/app/view/privacy.html", true);
                break;
            case R.id.id_cprivacy:
                showPage("cprivacy", System.getProperty("host.server", "https://cdn.example") + "/app/view/children_sprivacy.html", true);
                break;
            case R.id.id_privacy_list:
                showPage("privacy_list", System.getProperty("host.server", "https://cdn.example") + "/app/view/privacy_list.html", true);
                break;
            case R.id.id_user_agreement:
                showPage("user", System.getProperty("host.server", "https://cdn.example") + "/app/view/user_agreement.html", true);
                break;
            case R.id.id_sdk:
                showPage("sdk", null, true);
                break;
            case R.id.id_push:
                showPage(PushPageFragment.class.getSimpleName(), null, true);
                break;
            case R.id.id_qqqun:
                // The key is read again at click time; when it is empty, a toast is shown and the
                // method returns without starting anything.
                final String qq = ConfigLoader.getParamsConfig().get("qqun", "");
                if(TextUtils.isEmpty(qq)){
                    ToastUtils.showMessageShort("该QQ群暂时关闭，待恢复后再进行开放!");
                    return;
                }
                Intent intent = new Intent();
                // The key is appended to an already URL-encoded query inside the app scheme URI;
                // if no app can take the intent, startActivity throws and the catch shows a toast
                // instead.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qq));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // 未安装手Q或安装的版本不支持
                    ToastUtils.showMessageShort("未安装手Q或安装的版本不支持!");
                }
                break;
            case R.id.id_check_uppdate:
                // The callback shows a toast only when the check succeeds with no update or when
                // it fails with a message; a found update produces nothing here.
                UpdateChecker.requestUpdate(getActivity(), true, 0,
                        (result, msg, hasUpdate, info) ->
                                onUpdateCheckResult(result, msg, hasUpdate, info));
                break;
            case R.id.id_clear_cache:
            case R.id.id_clear_privacy:
                // The two ids share this case: the privacy id first asks for confirmation before
                // it revokes the agreement, and the cache id clears the cache.
                if (v.getId() == R.id.id_clear_privacy) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("确认撤销隐私授权？撤销授权后，再次启动APP需要重新进行隐私授权。")
                            .setPositiveButton("确认", (dialog, which) -> revokePrivacyAuthorize(dialog, which))
                            .setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which))
                            .show();
                } else {
                    ToastUtils.showMessageShort("开始清理缓存...");
                    // clearCache runs on an io thread; onNext then posts the refresh onto
                    // clearSizeText with a one-second delay, and View.postDelayed runs it on the
                    // UI thread, where the text may be changed.
                    Observable.just(1).subscribeOn(Schedulers.io())
                            .map(integer -> clearCache(integer))
                            .observeOn(Schedulers.io())
                            .subscribe(new BaseObserver<Boolean>() {
                                @Override
                                public void onNext(@NonNull Boolean aBoolean) {
                                    clearSizeText.postDelayed(() -> onCacheCleared(), 1000);
                                }

                                private void onCacheCleared() {
                                    updateCacheSizeOf(SettingPageFragment.this);
                                    ToastUtils.showMessageShort("缓存清理完毕!");
                                }
                            });
                }
                break;
            case R.id.id_account:
                // Logged-out users go through the login check; logged-in users get the account
                // page from UserPageFactory, hosted in a CommonActivity.
                if (!UserManager.getInstance().isLoggedIn()) {
                    UserAuthorizeActivity.checkLogin(getContext(), null);
                } else {
                    FragmentHandlerActivity.start(getContext(), UserPageFactory.class,
                            UserAuthorizePageFragment.class.getSimpleName(),
                            null,
                            null, CommonActivity.class);
                }
                break;
            case R.id.id_btn:
                // Only the button is hidden here; onStateMissing decides its visibility again from
                // UserManager.
                UserManager.getInstance().logout();
                actionButton.setVisibility(View.GONE);
                break;
        }
    }

    public static void updateCacheSizeOf(SettingPageFragment settingPageFragment) {
        settingPageFragment.updateCacheSize();
    }

    /**
     * The integer emitted by Observable.just is ignored; an exception from App.clearCache goes to
     * the observer's error path instead of onNext, so no "finished" toast appears.
     */
    public static Boolean clearCache(Integer integer) throws Exception {
        App.getInstance().clearCache();
        return true;
    }

    /**
     * Example: result true with hasUpdate false toasts "latest version"; result true with
     * hasUpdate true shows nothing; result false toasts msg whatever hasUpdate is.
     */
    public static void onUpdateCheckResult(boolean result, String msg, boolean hasUpdate, UpdateInfo info) {
        if (result) {
            if (!hasUpdate) {
                ToastUtils.showMessageShort("当前为最新版本!");
            }
        } else {
            ToastUtils.showMessage(msg);
        }
    }

    public static void revokePrivacyAuthorize(DialogInterface dialog, int which) {
        // Both dialog arguments are ignored; the core initializer revokes the stored agreement
        // using the application instance.
        App.getInstance().getCoreInitializer().revokeAgreement(App.getInstance());
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean checked) {
        // Each known switch writes its own flag to the shared settings and notifies config
        // listeners; any other id falls through and changes nothing.
        int id = switchButton.getId();
        switch (id) {
            case R.id.switch_button_copy_image:
                App.getInstance().getSettings().setCopyAutoImage(checked);
                App.getInstance().notifyConfigChanged();
                break;
            case R.id.switch_button_fast_card:
                App.getInstance().getSettings().setShowFastCard(checked);
                App.getInstance().notifyConfigChanged();
                break;
        }
    }

    public final void updateCacheSize() {
        if (clearSizeText == null) {
            return;
        }

        clearSizeText.setVisibility(View.VISIBLE);
        // The size, in bytes, comes from the image pipeline's main disk cache; zero or a negative
        // value shows "0.00B".
        long size = ImagePipelineFactory.getInstance().getMainFileCache().getSize();
        if (size <= 0) {
            clearSizeText.setText("0.00B");
        } else {
            // 换算成 KB , 降低精度
            long sizeInKB = (size / 1024);
            float sizeKB = sizeInKB;
            // 继续换算成 MB
            float sizeMB = sizeInKB / 1024;
            // Example: 500 bytes gives sizeInKB 0, so "500B"; 2048 gives 2 and sizeMB 0, so
            // "2.0KB"; 5,000,000 gives 4882 and, because sizeInKB / 1024 is long division before
            // it becomes a float, sizeMB 4.0, so "4.0MB".
            if (sizeKB < 1) {
                clearSizeText.setText(size + "B");
            } else if (sizeKB >= 1 && sizeMB < 1) {
                clearSizeText.setText(sizeKB + "KB");
            } else if (sizeMB >= 1) {
                clearSizeText.setText(sizeMB + "MB");
            }
        }
    }

    public final void updateVersionText() {
        // A cached update turns the label into an accent-coloured new-version notice, and no
        // update shows the grey version name; getView() must be non-null, so this only works once
        // the view exists.
        UpdateInfo update = UpdateChecker.getCachedUpdate();
        TextView textView = getView().findViewById(R.id.id_clear_ver);
        if (update == null) {
            textView.setTextColor(Color.parseColor("#aa666666"));
        } else {
            textView.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        textView.setText(update != null ? "发现新版本" : "V " + ActivityLauncher.getVersionName(getContext(), null));
    }

    public final void applyVideoPlayMode(int mode) {
        // Modes 1 and 2 have their own labels, and 0 or any other value shows the off label; the
        // raw mode, even an out-of-range one, is still written to settings.
        switch (mode) {
            case 1:
                videoModeText.setText("仅WIFI网络自动播放");
                break;
            case 2:
                videoModeText.setText("总是自动播放");
                break;
            default:
                videoModeText.setText("关闭自动播放");
                break;
        }
        App.getInstance().getSettings().setVideoPlayMode(mode);
    }
}
