/*
 * Shows search results as ViewPager pages, one per tab configured under "search" in the views
 * config, and each page's data path carries the encoded keyword. reloadPages removes the
 * FragmentManager's fragments and installs a fresh adapter for the new keyword, keeping the
 * selected page index.
 */
package app.search;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.search.listener.SearchListener;

import cn.quavatro.core.bean.tab.ViewsConfig;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.ui.R;

import com.mh.shortx.ui.template.adpater.CommonDataViewFragmentStatePagerAdapter;

import config.ConfigLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果组件
 */
public class ResultPart extends SearchPart {

    public ViewPager pager;

    public ResultPart(Activity activity, SearchListener listener) {
        super(activity, listener);
    }

    @Override
    public void bindViews(Activity activity) {
        pager = activity.findViewById(R.id.viewPager);
        pager.setOffscreenPageLimit(1);
    }

    @Override
    public void setVisible(boolean visibility) {
        if (null != pager) {
            pager.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A missing or failing views config, or an empty search tab list, falls back to a single
     * built-in "all" tab. Each tab is copied before its path is changed.
     */
    public List<DataViewBean> buildViews(String keyword) {
        ViewsConfig displays = null;

        try {
            displays = ConfigLoader.getViewsConfig();
        } catch (Exception e) {

        }

        List<DataViewBean> tabs = displays != null ? displays.getViews("search") : new ArrayList<>();

        if (tabs.size() < 1) {
            tabs.add(new DataViewBean("all", "综合", "app/lists/search?type=all", new int[]{101, 102, 103, 10}, false, true, true, 1, false, "无结果,换个关键词试试吧~", "到底了，没有更多了～",1));
        }

        List<DataViewBean> views = new ArrayList<>();

        DataViewBean viewBean;
        for (DataViewBean tab : tabs) {
            viewBean = new DataViewBean(tab);

            // Appends key with & or ? depending on whether the path already has a query. For
            // example, "app/lists/search?type=all" with the keyword "a b" becomes
            // "app/lists/search?type=all&key=a%20b".
            viewBean.setPath( (tab.getPath().contains("?") ? (tab.getPath()+"&key=") : (tab.getPath()+"?key=") ) + Uri.encode(keyword));

            views.add(viewBean);
        }

        return views;
    }

    public void reloadPages(FragmentManager fragmentManager, String keyword, String nickname) {

        if (null == pager) {
            return;
        }

        // Saved first so the same page index is selected again once the new adapter is set.
        int currentItem=pager.getCurrentItem();

        /*移除旧的 Fragment*/
        if(null!=pager.getAdapter()){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            List<Fragment> fragments = fragmentManager.getFragments();
            if(null!= fragments && fragments.size()>0){
                for(int i=0;i<fragments.size();i++){
                    transaction.remove(fragments.get(i));
                }
            }
            transaction.commit();
        }

        pager.setAdapter(new CommonDataViewFragmentStatePagerAdapter(fragmentManager, buildViews(keyword)));

        pager.setCurrentItem(currentItem);
    }

}
