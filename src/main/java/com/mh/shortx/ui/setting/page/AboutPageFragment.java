/*
 * Shows an about screen with the installed version name in one text view and, when the params
 * config has a non-empty qr_code value, an image loaded from that URI into the Fresco drawee view.
 * initViews binds both views. onStateMissing then fills them. Nothing is saved or restored, so the
 * content is rebuilt from the package manager and the config whenever onStateMissing runs.
 */
package com.mh.shortx.ui.setting.page;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.ui.FragmentHandlerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mh.shortx.R;

import config.ConfigLoader;

import java.io.Serializable;
import java.util.HashMap;

public class AboutPageFragment extends FragmentHandlerActivity.HandlerFragment  {

    public SimpleDraweeView iconView;
    public TextView versionView;

    @Override
    public String getTitle() {
        return "关于我们";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void initViews(View root) {
        iconView = (SimpleDraweeView) root.findViewById(R.id.icon);
        versionView = (TextView) root.findViewById(R.id.ver);
    }

    /**
     * Reads versionName of this app's own package. On NameNotFoundException it returns the fixed
     * failure text instead of throwing, so the caller's string concatenation still shows a label.
     */
    public String getVersionName()
    {
        PackageManager packageManager = getContext().getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(),PackageManager.GET_ACTIVITIES);
            String version = packInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "获取失败";
        }
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> superState) {
        return false;
    }

    @Override
    public void onStateMissing() {
        // Depends on initViews having run first, because versionView is assigned there.
        versionView.setText("Version " + getVersionName());

        // The empty default keeps qr non-null. When the key is missing or blank, the icon is left
        // as the layout defines it.
        String qr = ConfigLoader.getParamsConfig().get("qr_code","");
        if(!TextUtils.isEmpty(qr))
        {
            iconView.setImageURI(Uri.parse(qr));
        }
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> superState) {
        return false;
    }
}
