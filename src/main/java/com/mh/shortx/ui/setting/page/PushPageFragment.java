/*
 * Push notification settings page. refreshPushState asks the shared PushPermission whether
 * notifications are allowed for the app's push channel. If they are, it enables the essay and
 * daily switches and sets them from the stored settings. If not, it unchecks and disables them and
 * makes their rows lead to the permission dialog. onCheckedChanged stores each switch and
 * subscribes or unsubscribes the matching push topic, but only while pushEnabled is true. The
 * state is refreshed on first setup and on every resume, and a dialog offers the notification
 * settings whenever permission is off.
 */
package com.mh.shortx.ui.setting.page;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.push.PushManager;
import cn.quavatro.ui.FragmentHandlerActivity;

import com.mh.shortx.App;
import com.mh.shortx.R;

import app.core.ObjectStore;

import java.io.Serializable;
import java.util.HashMap;

import platform.PushPermission;

public class PushPageFragment extends FragmentHandlerActivity.HandlerFragment implements SwitchButton.OnCheckedChangeListener, View.OnClickListener {

    public SwitchButton essaySwitch;
    public SwitchButton dailySwitch;
    public SwitchButton personalSwitch;
    public View checkPushView;

    public TextView tipView;
    /**
     * Written only by refreshPushState. In the denied branch it is cleared before the switches are
     * unchecked, so if those setChecked calls reach onCheckedChanged, the saved settings and topic
     * subscriptions are left alone.
     */
    public boolean pushEnabled;

    @Override
    public String getTitle() {
        return "推送设置";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_push_setting;
    }

    @Override
    public void initViews(View root) {
        checkPushView = root.findViewById(R.id.id_check_push);
        tipView = (TextView) root.findViewById(R.id.tip);

        essaySwitch = (SwitchButton) root.findViewById(R.id.switch_button_essay);
        dailySwitch = (SwitchButton) root.findViewById(R.id.switch_button_daily);
        personalSwitch = (SwitchButton) root.findViewById(R.id.switch_button_gexing);

        essaySwitch.setOnCheckedChangeListener(this);
        dailySwitch.setOnCheckedChangeListener(this);
        personalSwitch.setOnCheckedChangeListener(this);
        checkPushView.setOnClickListener(this);

        // The personal switch is backed by the app cache key push_gx and defaults to checked when
        // the key is absent. Unlike the other two switches, it never depends on the permission
        // state.
        personalSwitch.setChecked(App.getInstance().getCache().getOrDefault("push_gx", true));
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean value) {
        if (switchButton.getId() == R.id.switch_button_gexing) {
            // The personal switch is saved regardless of permission, using putWithExpiry with an
            // expiry argument of 0L.
            App.getInstance().getCache().putWithExpiry("push_gx", value, 0L);
        } else {
            // Daily and essay toggles are ignored while pushEnabled is false, so nothing is stored
            // and no topic changes until permission has been confirmed.
            if (pushEnabled) {
                switch (switchButton.getId()) {
                    case R.id.switch_button_daily: {
                        App.getInstance().getSettings().setPushDaily(value);
                        // The order is: store the setting, notify the config change, then mirror
                        // it on the push topic. true subscribes tag_daily and false unsubscribes
                        // it.
                        App.getInstance().notifyConfigChanged();

                        if(value){
                            PushManager.getInstance().subscribeTopic("tag_daily");
                        }else{
                            PushManager.getInstance().unsubscribeTopic("tag_daily");
                        }
                        break;
                    }
                    case R.id.switch_button_essay: {
                        App.getInstance().getSettings().setPushEssay(value);
                        // Same order as the daily case, applied to the essay setting and the
                        // tag_essay topic.
                        App.getInstance().notifyConfigChanged();

                        if(value){
                            PushManager.getInstance().subscribeTopic("tag_essay");
                        }else{
                            PushManager.getInstance().unsubscribeTopic("tag_essay");
                        }
                        break;
                    }
                }
            }
        }

    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> superState) {
        return false;
    }

    @Override
    public void onStateMissing() {
        // Refreshes first so the switches match the current permission, then shows the dialog,
        // which only appears when permission is off.
        refreshPushState();
        showPermissionDialog();
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> superState) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The check view opens the system settings directly, and only when permission is off. The
        // other registered targets are the switch rows set in the denied branch of
        // refreshPushState, and those show the dialog instead.
        if (R.id.id_check_push == v.getId()) {
            PushPermission permission = ObjectStore.getByType(PushPermission.class);
            if (!permission.isEnabled(getContext().getApplicationContext(), App.getInstance().getPushChannelId(""))) {
                permission.openSettings(getContext());
            }
        } else {
            showPermissionDialog();
        }
    }

    public final void showPermissionDialog() {
        PushPermission permission = ObjectStore.getByType(PushPermission.class);
        // The dialog is built only when permission is off. The positive button opens the
        // notification settings. The negative button's handler is empty, so it only does the
        // dialog's default dismiss.
        if (!permission.isEnabled(getContext().getApplicationContext(), App.getInstance().getPushChannelId(""))) {
            new AlertDialog.Builder(getContext())
                    .setMessage("应用系统通知栏权限被关闭，将无法接收点赞评论等相关信息，是否前往通知管理开启通知？")
                    .setPositiveButton("前往开启通知", (dialog, which) -> {
                        openNotificationSettings(permission, dialog, which);
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        onCancelClick(dialog, which);
                    })
                    .show();
        }
    }

    public final void openNotificationSettings(PushPermission permission, DialogInterface dialog, int which) {
        permission.openSettings(getContext());
    }

    public static void onCancelClick(DialogInterface dialog, int which) {

    }

    public final void refreshPushState() {
        // Returns early if initViews has not yet bound these views, because onResume also calls
        // this method.
        if (tipView == null || essaySwitch == null || dailySwitch == null) {
            return;
        }
        if (ObjectStore.getByType(PushPermission.class).isEnabled(getContext().getApplicationContext(), App.getInstance().getPushChannelId(""))) {
            tipView.setText("系统已开启");
            tipView.setTextColor(0XAA666666);
            if (checkPushView != null) {
                checkPushView.setEnabled(false);
            }

            essaySwitch.setEnabled(true);
            essaySwitch.setChecked(App.getInstance().getSettings().isPushEssay());
            dailySwitch.setEnabled(true);
            dailySwitch.setChecked(App.getInstance().getSettings().isPushDaily());
            // Each switch's parent is cast to View. The empty catch absorbs a missing or non-View
            // parent, so pushEnabled is still set afterwards.
            try {
                ((View) essaySwitch.getParent()).setOnClickListener(null);
                ((View) dailySwitch.getParent()).setOnClickListener(null);
            } catch (Exception e) {
            }

            pushEnabled = true;
        } else {
            pushEnabled = false;

            tipView.setText("点击开启权限");
            tipView.setTextColor(0XFFFF0000);
            if (checkPushView != null) {
                checkPushView.setEnabled(true);
            }

            essaySwitch.setChecked(false);
            essaySwitch.setEnabled(false);
            dailySwitch.setChecked(false);
            dailySwitch.setEnabled(false);
            // While permission is off, the rows of the disabled switches become clickable, so a
            // tap on a greyed-out switch reaches onClick and shows the permission dialog.
            try {
                ((View) essaySwitch.getParent()).setOnClickListener(this);
                ((View) dailySwitch.getParent()).setOnClickListener(this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on every resume, for example after returning from the system notification
        // settings, so the switches and pushEnabled follow the current permission.
        refreshPushState();
    }

}
