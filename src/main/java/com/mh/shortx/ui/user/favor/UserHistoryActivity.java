/*
 * Hosts a tabbed ViewPager of local list pages, chosen by the intent extra "view". "favor" shows
 * one local-favorites page along with a tip that leads to the login check. Any other value shows
 * browsing history, plus an old-favorites tab when the favorites database returns rows, and
 * "oldfavor" opens on that tab. Each page is a LoaderPageFragment that picks its loader by the
 * bean key. Page scroll events are forwarded to the MagicIndicator tab strip. The pages are built
 * in onStateMissing, because this activity saves no state.
 */
package com.mh.shortx.ui.user.favor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.dataview.DataViewFragment;
import cn.quavatro.dataview.adapter.DataViewFragmentStatePagerAdapter;

import com.mh.shortx.R;
import com.mh.shortx.ui.template.base.BaseAppActivity;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;
import com.mh.shortx.ui.user.common.page.loader.LoaderPageFragment;

import app.favorite.db.FavoriteDbHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import player.MainManager;

import app.tab2.MildScaleTabAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 浏览记录
 */
public class UserHistoryActivity extends BaseAppActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Set to null in onDestroy, which is why every page callback null-checks it.
     */
    public MagicIndicator tabIndicator;
    public ViewPager viewPager;

    private void selectPage(int i) {
        viewPager.setCurrentItem(i, true);
    }

    /**
     * Each tab gets a LoaderPageFragment, and the tab's DataViewBean key decides which loader it
     * uses.
     */
    public static class HistoryPagerAdapter extends DataViewFragmentStatePagerAdapter {
        public HistoryPagerAdapter(FragmentManager fragmentManager, List<DataViewBean> items) {
            super(fragmentManager, items);
        }

        @Override
        public DataViewFragment createFragment(Bundle bundle) {
            return new LoaderPageFragment();
        }
    }

    public static void start(Context context, String view) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserHistoryActivity.class);
        intent.putExtra("view", view);
        // Only an Activity context can apply the slide-in transition, while other contexts need a
        // new task.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return com.mh.shortx.R.layout.activity_data_multiple_tab;
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> vars) {
        return false;
    }

    @Override
    public void onStateMissing() {
        List<DataViewBean> list = new ArrayList<>();
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        String need = intent.getStringExtra("view");
        // The tip is visible only on the favor page, and a tap on it starts the login check.
        View tip = findViewById(R.id.tip);
        tip.setOnClickListener(this);
        int defPosition = 0;
        if ("favor".equals(need)) {
            tip.setVisibility(View.VISIBLE);
            list.add(new DataViewBean("favor", "本地收藏", "app/user/favor", new int[]{
                    101, 102, 103, 10
            }, false, true, true, 1, false, "你还没收藏过心情呢", "暂无更多收藏", 1));
        } else {
            tip.setVisibility(View.GONE);
            //历史浏览记录
            list.add(new DataViewBean("history", "浏览历史", "app/user/history", new int[]{
                    101, 102, 103, 10
            }, false, true, true, 1, false, "最近一周没有浏览动态哦", "暂无更多记录", 1));
            //历史收藏
            List<?> oldFavorites = FavoriteDbHelper.getInstance().loadFavorites(5, 0L);
            // The old-favorites tab is added only when this probe query returns at least one row.
            if (oldFavorites.size() > 0) {
                list.add(new DataViewBean("oldfavor", "历史收藏", "app/user/oldfavor", new int[]{
                        101, 102, 103, 10
                }, false, true, true, 1, false, "你还没收藏过心情呢", "暂无更多收藏", 1));
                if ("oldfavor".equals(need)) {
                    // Position 1 is used only when the old-favorites tab exists, and otherwise the
                    // page opens on position 0.
                    defPosition = 1;
                }
            }
        }
        setupPages(list, defPosition);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse slide when leaving, mirroring the transition used by start.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> vars) {
        return false;
    }

    @Override
    public void initViews() {
        tabIndicator = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // Removing the listener before adding it keeps a single registration if initViews runs
        // again.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        findViewById(R.id.left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.left == v.getId()) {
            onBackPressed();
        } else if (R.id.tip == v.getId()) {
            UserAuthorizeActivity.checkLogin(this, this::onTokenValidated);
        }
    }

    @Override
    public void onDestroy() {
        // The views are cleared before super.onDestroy, and the favorites database instance is
        // closed afterwards.
        tabIndicator = null;
        viewPager = null;
        super.onDestroy();
        FavoriteDbHelper.closeInstance();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (tabIndicator != null) {
            tabIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (tabIndicator != null) {
            tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        MainManager.getInstance().notifyNavigation();
        if (tabIndicator != null) {
            tabIndicator.onPageSelected(position);
        }
    }

    private void onTokenValidated(UserToken userToken) {
        // A valid token opens the cloud favorites page and closes this one.
        if (userToken.isValid()) {
            UserFavorActivity.start(this);
            finish();
        }
    }

    public void setupPages(List<DataViewBean> list, int defPosition) {
        // The tab labels come from the bean names in the same order as the pages. A tab tap
        // scrolls smoothly to its page, and the initial page is set without animation once the
        // indicator is bound.
        viewPager.setAdapter(new HistoryPagerAdapter(getSupportFragmentManager(), list));
        List<String> labels = new ArrayList<>();
        for (DataViewBean bean : list) {
            labels.add(bean.getName());
        }
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new MildScaleTabAdapter(labels, this::selectPage));
        tabIndicator.setNavigator(commonNavigator);
        magicindicator.core.ViewPagerHelper.bindViewPager(tabIndicator, viewPager);
        viewPager.setCurrentItem(defPosition, false);
    }
}
