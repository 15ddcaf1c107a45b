/*
 * Drives the feed list activity from a DataViewBean and watches the adapter's "data" and "footer"
 * groups as pages arrive. Loading finishes off the test thread, so each step polls with
 * Backend.await. The second test builds the tabbed activity from a list of beans and picks out the
 * page whose bean key matches.
 */
package com.mh.shortx.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mh.shortx.App;
import com.mh.shortx.module.bean.feeds.FeedsEssayBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;
import com.mh.shortx.ui.template.base.BaseDataViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.list.RecyclerDataView;
import cn.quavatro.core.bean.common.FooterBean;
import cn.quavatro.core.bean.view.DataViewBean;
import host.Backend;

/** Feed list pages against the stand-in: first page, load more to the end, pull to refresh; the tabbed page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CommonDataViewActivityTest {

    @Test
    public void listLoadsPagesToTheEndAndRefreshes() {
        DataViewBean bean = new DataViewBean("said", "心语", "app/lists/new?rid=1", new int[]{101, 10}, true, true,
                true, 1, false, "暂无内容", "到底了", 0);
        Intent intent = new Intent(App.getInstance(), CommonDataViewActivity.class).putExtra("data", bean);
        CommonDataViewActivity activity = Robolectric.buildActivity(CommonDataViewActivity.class, intent).setup().get();
        RecyclerDataView list = activity.getDataPresenter();
        // The test keeps this group reference and watches it grow and shrink. It relies on the
        // adapter changing this same list in place for later pages and for the refresh.
        Backend.await(() -> list.getAdapter().getOrCreateGroup("data").size() > 0);
        ArrayList<?> data = list.getAdapter().getOrCreateGroup("data");
        // The stand-in pages by 10; its said posts are more than one page.
        assertEquals(10, data.size());
        assertTrue(data.get(0) instanceof FeedsSaidBean);
        // Load-more is on while the source may still have pages.
        assertTrue(list.getLoadmodeHelper().isEnabled());
        RecyclerView view = list.getRecyclerView();
        assertTrue(view.getChildCount() > 0);

        // Scrolling to the bottom asks for the next page, which is the last one.
        view.scrollBy(0, 100000);
        // The wait needs both a finished request and more than ten rows. Otherwise a loading flag
        // that is not yet set could end the wait before the second page is requested.
        Backend.await(() -> !list.getDataSource().isLoading() && data.size() > 10);
        assertFalse(list.getDataSource().hasMore());
        ArrayList<?> footer = list.getAdapter().getOrCreateGroup("footer");
        // After the last page, the final footer entry must carry status 2, and load-more must be
        // off.
        assertEquals(2, ((FooterBean) footer.get(footer.size() - 1)).getStatus());
        assertFalse(list.getLoadmodeHelper().isEnabled());
        // Kept so the test can confirm, after the refresh, that more than one page had loaded
        // before it.
        int all = data.size();

        // Pull to refresh starts again at the first page.
        list.onRefresh();
        // A refresh replaces the rows instead of adding to them: the same list drops back to
        // exactly one page of 10, and hasMore is true again.
        Backend.await(() -> !list.getDataSource().isLoading() && data.size() == 10);
        assertTrue(list.getDataSource().hasMore());
        assertTrue(all > 10);
    }

    @Test
    public void tabPagesAreFeedListsOfTheirOwn() {
        ArrayList<DataViewBean> views = new ArrayList<>();
        views.add(new DataViewBean("said", "心语", "app/lists/new?rid=1", new int[]{101, 10}, true, true, true, 1, false, "", "", 0));
        views.add(new DataViewBean("essay", "美文", "app/lists/new?rid=8", new int[]{103, 10}, true, true, true, 1, false, "", "", 0));
        // Index 1 asks the pager to open on the second bean, the essay list, which the first
        // assertion confirms.
        Intent intent = new Intent(App.getInstance(), CommonDataMultipleTabActivity.class).putExtra("views", views).putExtra("index", 1);
        CommonDataMultipleTabActivity activity = Robolectric.buildActivity(CommonDataMultipleTabActivity.class, intent).setup().get();
        assertEquals(1, activity.pager.getCurrentItem());
        BaseDataViewFragment page = null;
        // Pages are matched by their bean's key, not by position. Every fragment in the manager is
        // cast, so each must be a BaseDataViewFragment.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if ("essay".equals(((BaseDataViewFragment) f).getDataBean().getKey())) page = (BaseDataViewFragment) f;
        }
        // A final copy is needed for the lambda, since page is assigned inside the loop.
        BaseDataViewFragment essays = page;
        Backend.await(() -> essays.getDataPresenter().getItemCount() > 0);
        // The essay tab loads a list of its own: its first item is an essay bean, not a said one.
        assertTrue(essays.getDataPresenter().getItem(0) instanceof FeedsEssayBean);
    }
}
