/*
 * Supplies a pager with one fragment per DataViewBean. getCount reports the list size, getItem
 * wraps each valid bean in a fragment from createFragment with the bean stored under the "data"
 * argument key, and getPageTitle reads the bean's name. The list is kept by reference, so outside
 * changes to it show through every method.
 */
package cn.quavatro.dataview.adapter;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.dataview.DataViewFragment;
import cn.quavatro.dataview.ItemDataViewFragment;

import java.util.ArrayList;
import java.util.List;

public class DataViewFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public List<DataViewBean> beans;

    public DataViewFragmentStatePagerAdapter(FragmentManager fm, List<DataViewBean> data) {
        // Only the current page's fragment reaches the resumed state; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if(data == null){
            this.beans = new ArrayList<>();
        }else{
            this.beans = data;
        }
    }

    public List<DataViewBean> getBeans() {
        return beans;
    }

    public int indexOf(Object object) {
        return beans.indexOf(object);
    }

    /**
     * default 使用 ItemDataViewFragment;
     * 允许被覆盖；
     * @param args 传递初始化参数
     * @return DataViewFragment;
     */
    public DataViewFragment createFragment(Bundle args){
        // Subclasses can override this to supply another DataViewFragment; args is still empty
        // here because getItem adds the bean only after this returns.
        return new ItemDataViewFragment();
    }

    @Override
    public int getCount() {
        return this.beans.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions wrap around the list, e.g. with 5 beans position 7 maps to index 2.
        int index = position%this.beans.size();
        DataViewBean bean = this.beans.get(index);
        // Null or invalid beans still fill their slot, but with an empty plain Fragment.
        if(bean != null && bean.isValid()){
            Bundle args = new Bundle();
            DataViewFragment dataViewFragment = createFragment(args);
            args.putSerializable("data",bean);
            dataViewFragment.setArguments(args);
            return dataViewFragment;
        }else{
            return new Fragment();
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Negative positions and an empty list give no title; the count check also keeps the
        // modulo below from dividing by zero.
        if(position <0 || getCount() < 1){
            return null;
        }
        return this.beans.get(position%this.beans.size()).getName();
    }
}
