/*
 * Shows poster buckets as ViewPager pages with a MagicIndicator tab strip, inside a TabContainer
 * that switches between loading, empty and error views. With no saved state, onStateMissing loads
 * the bucket list from the ObbLoader cache on an io thread and delivers it on the main thread to
 * this fragment acting as Observer. onNext puts a shuffled "推荐" bucket of up to 100 posters in
 * front and binds all buckets. On failure the cache is dropped, an update is requested, and the
 * error view is shown; its reload button starts the load again. collectState and restoreState
 * carry the current page and the bound buckets, and ViewPager events are forwarded to the
 * indicator.
 */
package com.mh.shortx.module.drawing.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import tabs.TabContainer;
import tabs.TabPage;

import cn.quavatro.core.app.base.BaseFragment;

import com.google.gson.reflect.TypeToken;
import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.FragmentContainerActivity;
import com.mh.shortx.module.drawing.adapter.PosterBucketPageAdapter;
import com.mh.shortx.module.drawing.bean.PosterBean;
import com.mh.shortx.module.drawing.bean.PosterBucketBean;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import app.AppContext;

import app.core.ObjectStore;

import app.platform.StatusBarUtils;

import log.Logger;
import app.util.ActivityLauncher;
import app.util.AppUtils;

import io.reactivex.Observer;

import app.ui.prompt.PromptItem;

import obb.ObbLoader;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.tab2.WideScaleTabAdapter;

public class PosterBucketFragment extends BaseFragment
        implements Observer<Object>, TabContainer.EventListener, ViewPager.OnPageChangeListener {

    public MagicIndicator magicIndicator;
    public TabContainer statusLayout;
    public ViewPager viewPager;
    /**
     * Holds the current load; it is disposed before a new load starts and when the view is
     * destroyed.
     */
    public Disposable disposable;
    public PosterBucketPageAdapter pageAdapter;

    /**
     * The same key is used to read the cached bucket list and to delete it after an error.
     */
    public final String cacheKey = "app_poster_buckets";

    /**
     * Opens PosterUserFavorFragment in FragmentContainerActivity with no arguments.
     */
    public static void openFavorPage(View view){
        ActivityLauncher.startActivity(
                view.getContext(),
                FragmentContainerActivity.createIntent(
                    view.getContext(),
                    PosterUserFavorFragment.class,
                    null
                )
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_fragment_bucket_page;
    }

    @Override
    public void initViews(View root) {
        View toolbar = root.findViewById(R.id.toolbar);
        int height = ObjectStore.getByType(StatusBarUtils.class).getStatusBarHeight(getContext());
        // The view with id toolbar is resized to exactly the status bar height; the step is
        // skipped when the height is 0 or the view is missing.
        if(height > 0 && toolbar != null){
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = height;
            toolbar.setLayoutParams(params);
        }
        pageAdapter = new PosterBucketPageAdapter(getChildFragmentManager());
        magicIndicator = root.findViewById(R.id.tabLayout);
        statusLayout = root.findViewById(R.id.statusLayout);
        viewPager = root.findViewById(R.id.viewPager);
        // Removing before adding keeps a second initViews on the same fragment from registering
        // the listener twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pageAdapter);

        statusLayout.setEventListener(this);
        root.findViewById(R.id.right).setOnClickListener(view->{
            openFavorPage(view);
        });

        // The named states "loading", "empty" and "error" are the names that switchTo uses
        // elsewhere in this fragment.
        statusLayout.addView("loading", PromptItem.create(
                R.layout.lib_widget_loading_page, AppContext.getColor(R.color.colorNavigation), 0, null, "Loading..."));
        statusLayout.addView("empty",
                PromptItem.createFromStringRes(R.layout.status_common_view_page, 0, R.drawable.drawing_ic_status_empty,
                        R.string.string_status_title_not_template, R.string.string_status_text_not_template, 0, ""));
        // The error page's button carries the event "reload", which onTabEvent turns into a new
        // load.
        statusLayout.addView("error",
                PromptItem.createFromStringRes(R.layout.status_common_view_page, 0, R.drawable.drawing_ic_status_error,
                        R.string.string_status_title_load_web_error, R.string.string_msg_data_load_error, R.string.string_reload, "reload"));
    }

    public final void setCurrentPage(int page){
        viewPager.setCurrentItem(page, true);
    }

    public final void bindBuckets(ArrayList<PosterBucketBean> buckets) {
        // Pages are set before the navigator is built, so a tab click that calls setCurrentPage
        // finds the page. Titles are collected in the same order, so tab i selects page i.
        pageAdapter.setBuckets(buckets);
        List<String> tabs = new ArrayList<>();
        for (PosterBucketBean bucket: buckets) {
            tabs.add(bucket.getTitle());
        }
        // Falls back to the application context when the fragment is detached and getContext()
        // returns null.
        CommonNavigator navigator = new CommonNavigator(getContext() == null ? App.getInstance().getApplicationContext() : getContext());
        navigator.setLeftPadding(AppUtils.dpToPx(6));
        navigator.setAdapter(new WideScaleTabAdapter(tabs, tab -> this.setCurrentPage(tab)));
        magicIndicator.setNavigator(navigator);
        statusLayout.switchTo("");
    }

    @Override
    public void onTabEvent(TabPage tab, String event, String extra) {
        if ("reload".equals(event)) {
            onStateMissing();
        }
    }

    @Override
    public boolean collectState(Bundle arguments, HashMap<String, Serializable> state) {
        // Both values are read back by restoreState under the same keys. The saved buckets already
        // include the "推荐" bucket, so a restore binds them without adding it again.
        state.put("page_index", viewPager.getCurrentItem());
        state.put("page_buckets", pageAdapter.getBuckets());
        return true;
    }

    @Override
    public boolean restoreState(Bundle arguments, HashMap<String, Serializable> state) {
        try {
            // Any failed cast or null page index is caught, and the method then returns false,
            // reporting that nothing was restored. An empty or missing list also returns false.
            ArrayList<PosterBucketBean> buckets = (ArrayList<PosterBucketBean>) state.get("page_buckets");
            if (buckets != null && buckets.size() > 0) {
                this.bindBuckets(buckets);
                // Set after bindBuckets so the pager already has its pages; the jump is not
                // animated.
                viewPager.setCurrentItem((Integer) state.get("page_index"), false);
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        viewPager.removeOnPageChangeListener(this);
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onStateMissing() {
        statusLayout.switchTo("loading");
        // Disposes any earlier load so that a reload cannot bind two results.
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        // The TypeToken gives the loader the generic list type to deserialize; subscribe(this)
        // routes the Disposable to onSubscribe.
        ObbLoader.loadObservable(cacheKey, new TypeToken<ArrayList<PosterBucketBean>>() {
        }.getType()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this);
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(Object o) {
        ArrayList<PosterBucketBean> buckets = (ArrayList<PosterBucketBean>) o;
        List<PosterBean> source = new ArrayList<>();

        for (PosterBucketBean bucket : buckets) {
            // The combined list holds the same PosterBean objects; each bucket's own list is then
            // shuffled in place.
            source.addAll(bucket.getDatas());
            Collections.shuffle(bucket.getDatas());
        }

        Collections.shuffle(source);
        PosterBucketBean favor = new PosterBucketBean();
        favor.setTitle("推荐");
        // Takes the first min(100, n) of the shuffled posters and copies them out of the subList
        // view: 250 posters give 100, 40 give 40, and none give an empty bucket.
        favor.setDatas(new ArrayList<>(source.subList(0, Math.min(100, source.size()))));
        // Inserted at index 0 of the list the loader returned, so it becomes the first tab and
        // page.
        buckets.add(0, favor);
        bindBuckets(buckets);
    }

    @Override
    public void onError(Throwable e) {
        Logger.log("onError", e.getLocalizedMessage());
        // The cache is deleted first so that the update fetched from the server, whose host comes
        // from the "host.server" system property with a fixed default, replaces it for the next
        // reload.
        ObbLoader.deleteCache(cacheKey);
        ObbLoader.updateObb(System.getProperty("host.server", "https://poster-data.example") + "/api/rest/", cacheKey);
        statusLayout.switchTo("error");
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Each ViewPager callback is passed to the indicator so the tab strip follows swipes and
        // programmatic page changes.
        if (magicIndicator != null) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (magicIndicator != null) {
            magicIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator != null) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    }
}
