/*
 * Hosts a view pager of data-view pages built from a serialized list of DataViewBean passed in the
 * arguments under data. The fragment listens to its own pager and releases the shared player
 * whenever a page is selected or the view is destroyed. The current page is saved as pager_index
 * and restored from it, falling back to the argument index and then to 0.
 */
package com.mh.shortx.ui.template.base;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.view.DataViewBean;

import com.mh.shortx.R;
import com.mh.shortx.ui.template.adpater.CommonDataViewFragmentStatePagerAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import player.MainManager;

public class BaseDataViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_multiple_data_view;
    }

    @Override
    public void initViews(View view) {
        initPager(view);
        @SuppressWarnings("unchecked")
        List<DataViewBean> data = null;
        // Missing arguments or a failed read leave data null, and setPagerData then leaves the
        // pager without an adapter.
        try {
            data = (List<DataViewBean>) getArguments().getSerializable("data");
        } catch (Exception e){
        }
        setPagerData(data);
    }

    public void setCurrentPage(int index) {
        // Jumps without animation, and needs initPager to have set viewPager first.
        viewPager.setCurrentItem(index, false);
    }

    public void setPagerData(List<DataViewBean> data) {
        if (data == null) return;
        viewPager.setAdapter(new CommonDataViewFragmentStatePagerAdapter(getChildFragmentManager(), data));
    }

    public void initPager(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        // Removing the listener first keeps it registered only once if initPager runs again.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        MainManager.getInstance().release();
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each page change stops whatever the shared player was playing on the previous page.
        MainManager.getInstance().release();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> backup) {
        outState.putInt("pager_index", viewPager.getCurrentItem());
        return true;
    }

    @Override
    public void onStateMissing() {
        if (getArguments() != null) {
            // With no saved state, the page comes from the argument index, defaulting to 0.
            setCurrentPage(getArguments().getInt("index", 0));
        }
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> backup) {
        // A saved pager_index wins; otherwise the argument index is used, and otherwise 0.
        setCurrentPage(savedInstanceState.getInt("pager_index", getArguments() != null ? getArguments().getInt("index", 0) : 0));
        return true;
    }
}
