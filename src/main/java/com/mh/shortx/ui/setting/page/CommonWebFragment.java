/*
 * Web page fragment that keeps the parent's status pages and adds a "loading" page, whose
 * background colour depends on whether the app theme is enabled.
 */
package com.mh.shortx.ui.setting.page;

import cn.quavatro.core.component.web.ui.SingleWebFragment;

import com.mh.shortx.App;

import app.statepage.StatePageView;

import tabs.TabContainer;

public class CommonWebFragment extends SingleWebFragment {

    @Override
    public void registerStatus(TabContainer containerView, int states) {
        super.registerStatus(containerView, states);
        containerView.addView("loading", StatePageView.createPageWithIcon("loading", App.getInstance().isThemeEnabled()?0xFFF8EEDC:0XFFFFFFFF,0,null));
    }

}
