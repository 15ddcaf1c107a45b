/*
 * Shows the desktop-widget web page: sets a transparent status bar, opens the page with a title on
 * the host named by the "host.server" system property (or a default), then finishes at once.
 */
package com.mh.shortx.ui.setting;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import navigation.PageRouter;

import app.core.ObjectStore;

import app.platform.StatusBarUtils;

public class WidgetActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObjectStore.getByType(StatusBarUtils.class).setTransparentStatusBar(getWindow());
        PageRouter.openPageWithTitle(this,System.getProperty("host.server", "https://static.example") + "/app/view/widget","桌面插件");
        finish();
    }
}
