/*
 * Pager of data-view tabs with a MagicIndicator tab strip. start puts a list of DataViewBean and a
 * start index into the intent. Saved state goes through restoreState; when there is none,
 * onStateMissing reads the intent instead. Both paths end in setupTabs, which builds the adapter
 * and tab names, binds the indicator and jumps to the index. collectState saves the beans and the
 * current page under the same keys. Page events are passed to the indicator, and selecting a page
 * stops the player.
 */
package com.mh.shortx.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.dataview.adapter.DataViewFragmentStatePagerAdapter;

import com.mh.shortx.R;
import com.mh.shortx.ui.template.adpater.CommonDataViewFragmentStatePagerAdapter;
import com.mh.shortx.ui.template.base.BaseAppActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.feeds.ToastUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import magicindicator.core.ViewPagerHelper;

import app.tab2.MildScaleTabAdapter;

import player.MainManager;

public class CommonDataMultipleTabActivity extends BaseAppActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public MagicIndicator indicator;
    public ViewPager pager;

    /**
     * The views list must be Serializable to travel as an extra; FLAG_ACTIVITY_NEW_TASK is added
     * because a non-Activity context has no task to start into.
     */
    public static void start(Context context, ArrayList<DataViewBean> views, final int page) {
        Intent intent = new Intent(context, CommonDataMultipleTabActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("views", views);
        intent.putExtra("index", page);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_data_multiple_tab;
    }

    @Override
    public boolean collectState(Bundle bundle, HashMap<String, Serializable> state) {
        if (pager == null) {
            return false;
        }
        state.put("views", (Serializable) ((DataViewFragmentStatePagerAdapter) pager.getAdapter()).getBeans());
        state.put("index", pager.getCurrentItem());
        return true;
    }

    @Override
    public void onStateMissing() {
        loadFromIntent(getIntent());
    }

    @Override
    public boolean restoreState(Bundle bundle, HashMap<String, Serializable> state) {
        // Missing keys, wrong types or a null index (unboxing) end in false rather than an
        // exception.
        try {
            setupTabs((List<DataViewBean>) state.get("views"), (Integer) state.get("index"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void initViews() {
        indicator = (MagicIndicator) findViewById(R.id.tabLayout);
        pager = (ViewPager) findViewById(R.id.viewPager);
        findViewById(R.id.left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The fields are cleared so later page callbacks and collectState see null and skip their
        // work.
        this.indicator = null;
        this.pager = null;
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stops the player when the page changes, so a video from the tab left behind does not
        // keep playing.
        MainManager.getInstance().stop();
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void loadFromIntent(Intent intent) {
        // A null intent or an empty or missing list finishes the activity; the list case also
        // shows a toast.
        if (intent == null) {
            finish();
            return;
        }
        try {
            // Defaults to the first tab when no index was passed. Any exception while reading the
            // extras is dropped, leaving the activity with no tabs.
            int index = intent.getIntExtra("index", 0);
            List<DataViewBean> views = (List<DataViewBean>) intent.getSerializableExtra("views");
            if (views == null || views.size() < 1) {
                finish();
                ToastUtils.showMessageShort("页面装载失败!");
                return;
            }
            setupTabs(views, index);
        } catch (Exception e) {
        }
    }

    /**
     * Animated switch, used by tab clicks.
     */
    public final void selectPage(int index) {
        pager.setCurrentItem(index, true);
    }

    /**
     * Switch with no animation.
     */
    public void showPageSilently(int index) {
        pager.setCurrentItem(index, false);
    }

    /**
     * Sets only the pager adapter, not the tab strip; a null list is ignored.
     */
    public void bindTabs(List<DataViewBean> tabs) {
        if (tabs == null) {
            return;
        }
        pager.setAdapter(new CommonDataViewFragmentStatePagerAdapter(getSupportFragmentManager(), tabs));
    }

    public void attachPager(View holderView, Bundle savedInstanceState, Bundle arguments) {
        pager = (ViewPager) holderView.findViewById(R.id.viewPager);
        // Removing before adding keeps repeated calls from registering this listener twice.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
    }

    /**
     * Needs indicator and pager from initViews. Tab labels follow the list order, and a tab click
     * sends its index to selectPage.
     */
    public void setupTabs(List<DataViewBean> tabs, final int index) {
        pager.setAdapter(new CommonDataViewFragmentStatePagerAdapter(getSupportFragmentManager(), tabs));
        List<String> names = new ArrayList<>();
        for (DataViewBean bean : tabs) {
            names.add(bean.getName());
        }
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new MildScaleTabAdapter(names, index1 -> selectPage(index1)));
        indicator.setNavigator(navigator);
        ViewPagerHelper.bindViewPager(indicator, pager);
        // ViewPager clamps an out-of-range index into the valid range, so a bad index lands on the
        // first or last tab.
        pager.setCurrentItem(index, false);
    }
}
