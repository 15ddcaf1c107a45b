/*
 * Shows several data views as pages under a tab indicator. initPager binds the indicator and the
 * search and right buttons. setPagerData builds one tab title per bean and a navigator whose tab
 * taps call switchTab. The pager's scroll callbacks are forwarded to the indicator so it tracks
 * swipes. initViews sets the toolbar height to the status bar height, and onStateMissing shows a
 * guide anchored at the indicator.
 */
package com.mh.shortx.ui.template;

import android.view.View;
import android.view.ViewGroup;

import app.core.ObjectStore;
import app.feed.FavorManager;
import app.guide.SearchFavorGuide;
import app.platform.ClickGuard;
import app.platform.StatusBarUtils;
import app.tab2.WideScaleTabAdapter;

import cn.quavatro.core.bean.view.DataViewBean;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.ui.search.SearchActivity;
import com.mh.shortx.ui.template.base.BaseDataViewPagerFragment;

import guide.GuideManager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class MultipleDataViewFragment extends BaseDataViewPagerFragment implements View.OnClickListener {
    /**
     * Bound in initPager; it stays null before that, which is why the page callbacks check it.
     */
    public MagicIndicator indicator;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_multiple_data_view;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        View toolbar = view.findViewById(R.id.toolbar);
        int height = ObjectStore.getByType(StatusBarUtils.class).getStatusBarHeight(getContext());
        // The toolbar is set to exactly the status bar height; this is skipped when the height is
        // 0 or the layout has no toolbar.
        if (height > 0 && toolbar != null) {
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = height;
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    public void setCurrentPage(int page) {
        // Dereferences indicator without a check, so this must only run after initPager has bound
        // it.
        indicator.onPageSelected(page);
        super.setCurrentPage(page);
    }

    @Override
    public void setPagerData(List<DataViewBean> data) {
        super.setPagerData(data);
        // super still receives a null list; only the tab building is skipped.
        if (null == data) return;
        List<String> names = new ArrayList<>();
        for (DataViewBean view : data) {
            // Titles are added in data order, so tab i matches page i.
            names.add(view.getName());
        }
        // Falls back to the application context when the fragment is not attached.
        CommonNavigator commonNavigator = new CommonNavigator(getContext() == null ? App.getInstance().getApplicationContext() : getContext());
        // A tab tap passes its index to switchTab, which moves the pager.
        commonNavigator.setAdapter(new WideScaleTabAdapter(names, this::switchTab));
        indicator.setNavigator(commonNavigator);
    }

    @Override
    public void initPager(View view) {
        super.initPager(view);
        indicator = view.findViewById(R.id.tabLayout);
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.right).setOnClickListener(this);
    }

    public final void switchTab(int index) {
        // Smooth scrolling to the page makes the pager call onPageSelected, which then updates the
        // indicator.
        viewPager.setCurrentItem(index, true);
    }

    @Override
    public void onStateMissing() {
        super.onStateMissing();
        int version = 1;
        // The guide receives the version number 1 and uses the indicator as its anchor view.
        ObjectStore.getByType(GuideManager.class)
                .showGuideIfNewVersion(getActivity(), getView(), SearchFavorGuide.class, version, indicator);
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped before either button's action runs.
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) return;
        if (v.getId() == R.id.right) {
            FavorManager.openFavorList(getContext());
        } else if (v.getId() == R.id.search) {
            // Opens search with an empty query.
            SearchActivity.startSearchText(getContext(), "");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null)
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // super runs first, then the indicator highlights the same position.
        if (indicator != null) indicator.onPageSelected(position);
    }
}
