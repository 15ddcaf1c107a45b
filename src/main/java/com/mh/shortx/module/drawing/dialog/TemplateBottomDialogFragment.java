/*
 * Shows poster templates in a horizontal list with one tab per bucket, and keeps the tabs and the
 * list in step in both directions. Picking a tab scrolls the list to that bucket's first item, and
 * scrolling the list moves the tab selection through TabSyncScrollListener. While it selects a
 * tab, the scroll listener detaches the fragment's tab listener so that the change does not scroll
 * the list back. Clicking a template that is not already selected marks it and posts a "template"
 * fragment result with a PosterSource. show() takes the key to preselect as its tag argument, and
 * initView scrolls to that key once the list can lay out.
 */
package com.mh.shortx.module.drawing.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.adapter.PosterTemplateAdapter;
import com.mh.shortx.module.drawing.bean.PosterBean;
import com.mh.shortx.module.drawing.bean.PosterBucketBean;
import com.mh.shortx.module.drawing.bean.PosterSource;
import com.mh.shortx.ui.dialog.base.BaseBottomSheetDialogFragment;

import java.lang.ref.WeakReference;

import app.core.BundleBuilder;
import app.core.ObjectStore;

import app.platform.ClickGuard;

import log.Logger;

public class TemplateBottomDialogFragment extends BaseBottomSheetDialogFragment
    implements CustomRecyclerView.OnItemClickListener, TabLayout.OnTabSelectedListener {

    // UI 组件
    public final PosterTemplateAdapter adapter;
    public TabLayout tabLayout;
    public CustomRecyclerView recyclerView;

    /**
     * One instance per fragment; it is added in initView and removed in onDestroyView.
     */
    public final TabSyncScrollListener scrollListener;

    public TemplateBottomDialogFragment() {
        this.adapter = new PosterTemplateAdapter();
        this.scrollListener = new TabSyncScrollListener(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.drawing_fragment_bottom_dialog_template;
    }

    @Override
    public void configureDismissAnimation(BottomSheetDialog dialog) {
        super.configureDismissAnimation(dialog);
    }

    @Override
    public void initView(@NonNull View root, @NonNull Bundle layoutParam, @Nullable Bundle state) {
        // 初始化视图
        this.tabLayout = root.findViewById(R.id.tab);
        this.recyclerView = root.findViewById(R.id.recycler);

        // 配置RecyclerView
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutManager(new CellLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        this.recyclerView.setOnItemClickListener(this);
        // Posted so the scroll runs after the current layout pass, when the adapter and layout
        // manager are attached and the selected index can be reached.
        this.recyclerView.post(this::scrollToSelectedTemplate);

        root.findViewById(R.id.close).setOnClickListener(this);
        this.recyclerView.addOnScrollListener(scrollListener); // 使用静态监听器
        // The scroll listener passes bucket indices straight to getTabAt, so tabs must be added in
        // the same order as adapter.getBuckets().
        for (PosterBucketBean tab : adapter.getBuckets()) {
            tabLayout.addTab(tabLayout.newTab().setText(tab.getTitle()));
        }
        // Registered after the tabs are added because TabLayout auto-selects the first tab added;
        // a listener attached earlier would scroll to bucket 0 and override
        // scrollToSelectedTemplate.
        tabLayout.addOnTabSelectedListener(this);
    }

    public final void scrollToSelectedTemplate() {
        int position = adapter.getSelectedIndex();
        this.recyclerView.scrollToPosition(position);
    }

    /**
     * Finds the bucket by the tab's visible title, so bucket titles need to be distinct; the + ""
     * turns a null text into the string "null" instead of passing null.
     */
    public final void scrollToTab(TabLayout.Tab tab){
        this.recyclerView.getLayoutManager().scrollToPosition(
            adapter.findBucketOffset(tab.getText() + "")
        );
    }

    public void selectTemplate(String key) {
        adapter.setSelectedKey(key, true);
    }

    @Override
    public void onClick(View v) {
        // The shared guard drops rapid repeated taps before any action is taken.
        ClickGuard forbid = ObjectStore.getByType(ClickGuard.class);
        if (forbid.isFastClick()) {
            return;
        }
        // Only the close button is wired to this listener in initView.
        if(v.getId() == R.id.close) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before super so no tab or scroll callback reaches this fragment after its views
        // are torn down.
        tabLayout.removeOnTabSelectedListener(this);
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDestroyView();
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View itemOrHeader, RecyclerView.ViewHolder viewHolder, int position, float viewX, float viewY) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemOrHeader, RecyclerView.ViewHolder viewHolder, int position, float viewX, float viewY) {
        if(ObjectStore.getByType(ClickGuard.class).isFastClick()){
            return;
        }
        PosterBean item = adapter.getPosterAt(position);
        // Clicking the template that is already selected does nothing, so a result is posted only
        // when the selection actually changes.
        if (item != null && !TextUtils.equals(item.key(), adapter.getSelectedKey())) {
            adapter.setSelectedKey(item.key(), true);
            // The parent manager delivers a Bundle under the "template" request key, with the
            // chosen poster's PosterSource stored at "source".
            getParentFragmentManager().setFragmentResult("template", new BundleBuilder()
                .putSerializable("source", PosterSource.source_by_poster(item))
                .getBundle()
            );
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.log("onTabSelected", tab.getText(), adapter.findBucketOffset(tab.getText() + ""));
        // Posted so the scroll happens after TabLayout has finished its own selection work.
        recyclerView.post(()->{
            scrollToTab(tab);
        });
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        // The tag argument is used as the template key to preselect; the fragment is actually
        // shown under its class name.
        selectTemplate(tag);
        try {
            // Removes this instance first so that showing the same instance again can add it anew;
            // exceptions from this step and from the show are both ignored.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception ignore) {}
        try {
            super.show(fragmentManager, this.getClass().getName());
        } catch (Exception ignore) {}
    }

    /**
     * 静态内部类：避免内存泄漏（仅在 TemplateBottomDialogFragment 内部使用）
     */
    public static class TabSyncScrollListener extends RecyclerView.OnScrollListener {
        // 弱引用持有外部类实例，避免内存泄漏
        public final WeakReference<TemplateBottomDialogFragment> fragmentRef;
        /**
         * Starts at -1 so the first onScrolled always processes the visible position;
         * lastSelectedTab starts at -1 for the same reason.
         */
        public int lastVisiblePosition = -1;
        public int lastSelectedTab = -1;

        public TabSyncScrollListener(TemplateBottomDialogFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int currentVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

            // Skips the work while the last fully visible item stays the same, which happens on
            // most pixel-level scroll callbacks.
            if (lastVisiblePosition == currentVisiblePosition) {
                return; // 可见位置不变，直接返回
            }
            lastVisiblePosition = currentVisiblePosition;
            // 获取外部类实例
            TemplateBottomDialogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // The bucket that holds the last fully visible item decides the tab, so a bucket's tab
            // becomes selected once its items reach the right edge.
            int targetTabIndex = fragment.adapter.findBucketIndex(currentVisiblePosition);
            if (lastSelectedTab != targetTabIndex) {
                lastSelectedTab = targetTabIndex;
                // 同步 tab 选中状态（带边界校验）
                TabLayout.Tab targetTab = targetTabIndex >= 0 ? fragment.tabLayout.getTabAt(targetTabIndex) : null;
                // Without detaching, selectTab would fire onTabSelected and jump the list to the
                // bucket's start while the user is still scrolling.
                fragment.tabLayout.removeOnTabSelectedListener(fragment);
                fragment.tabLayout.selectTab(targetTab);
                fragment.tabLayout.addOnTabSelectedListener(fragment);
            }
        }
    }
}
