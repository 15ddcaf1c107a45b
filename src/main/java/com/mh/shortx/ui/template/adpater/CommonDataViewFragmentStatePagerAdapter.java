/*
 * Hands the bean list to the library pager adapter and supplies a new BaseDataViewFragment each
 * time the library asks for a page fragment.
 */
package com.mh.shortx.ui.template.adpater;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.dataview.DataViewFragment;
import cn.quavatro.dataview.adapter.DataViewFragmentStatePagerAdapter;

import com.mh.shortx.ui.template.base.BaseDataViewFragment;

import java.util.List;

public class CommonDataViewFragmentStatePagerAdapter extends DataViewFragmentStatePagerAdapter {

    public CommonDataViewFragmentStatePagerAdapter(FragmentManager fm, List<DataViewBean> dataBeans) {
        super(fm, dataBeans);
    }

    @Override
    public DataViewFragment createFragment(Bundle data) {
        BaseDataViewFragment fragment = new BaseDataViewFragment();
        return fragment;
    }
}
