/*
 * Shows a horizontally paged list of poster cards like the holder in the card package, but here
 * the constructor itself binds views found through a PageHost. It tracks the shown card in
 * currentIndex, which is updated from onPageSelected, instead of reading the pager. Long-pressed
 * layers get an item menu or are forwarded to the host as "layer_long_click", and the first reset
 * load with data sends the host a single "guide_view" event. release2 removes the listeners and
 * drops the host, and the shared fields (currentStatus, atEnd, currentIndex, selectedItem) carry
 * state between the callbacks.
 */
package com.mh.shortx.module.drawing.holder.cardbak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.AppContext;

import cn.quavatro.core.helper.LoadmodeHelper;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import com.mh.shortx.R;
import com.mh.shortx.module.drawing.adapter.PosterCardAdapter;

import app.core.DialogManager;
import app.core.ObjectStore;

import host.PageHost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import app.loader.DataLoaderListener;
import app.loader.PagedDataLoader;

import app.platform.ClickGuard;

import app.ui.prompt.PromptItem;

import app.render.ImageLayer;
import app.render.ItemGroup;
import app.render.LayerBase;
import app.render.LayerListener;
import app.render.QrCodeLayer;
import app.render.TextElement;

import statesave.StateCallback;

import tabs.TabContainer;
import tabs.TabPage;

/**
 * 单页卡片类型的数据展示逻辑结构实现。
 */
public abstract class CardPagerViewHolder<A extends PosterCardAdapter> extends ViewPager2.OnPageChangeCallback implements View.OnClickListener, StateCallback, TabContainer.EventListener, DataLoaderListener, LoadmodeHelper.OnLoadMoreListener, LayerListener {
    /**
     * Starts at -1, which hides the footer. Otherwise 0 or 1 means loading, 2 means no more data
     * and 3 means error, and it is always written through setStatus.
     */
    public int currentStatus = -1;
    public TextView moreText;
    public View loadingView;
    public ViewPager2 pager;
    public TabContainer statusView;
    public boolean atEnd;
    public final LoadmodeHelper loadMoreHelper;

    public final A adapter;
    public PagedDataLoader dataLoader;
    /**
     * The card index last reported by onPageSelected or restored by apply. The position-based
     * getters read this field, not the pager.
     */
    public int currentIndex = 0;
    public abstract void configurePager(ViewPager2 pager, A adapter);
    public abstract A createAdapter(Bundle args);
    public PageHost host;
    /**
     * The layer chosen by the last long press that produced a menu; it is reset to null when no
     * menu is shown.
     */
    public LayerBase selectedItem = null;

    public CardPagerViewHolder(PageHost host, PagedDataLoader dataLoader) {
        this(host, dataLoader, null);
    }

    /**
     * createAdapter and configurePager are called here before any subclass field initialisers run,
     * so overrides must not rely on subclass fields. The loader null check runs after
     * createAdapter but before any view is touched.
     */
    public CardPagerViewHolder(PageHost host, PagedDataLoader dataLoader, Bundle args) {
        this.host = host;
        this.dataLoader = dataLoader;
        this.loadMoreHelper = new LoadmodeHelper(2, this);
        this.adapter = createAdapter(args);

        if (dataLoader == null) {
            throw new RuntimeException("CardPagerViewHolder Invalid DataLoader!");
        }
        // The host must provide these ids. The pager and moreText are used right away without null
        // checks, while the status container may be missing.
        moreText = (TextView) host.findViewById(R.id.more);
        loadingView = host.findViewById(R.id.loading);
        pager = (ViewPager2) host.findViewById(R.id.viewPager);
        statusView = (TabContainer) host.findViewById(R.id.statusLayout);

        loadMoreHelper.setEnabled(false);
        if (null != this.dataLoader) {
            this.dataLoader.setListener(this);
        }
        adapter.setLayerTouchListener(this);
        configurePager(pager, adapter);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(this);
        View rootView = pager.getChildAt(0);
        // Turns off the overscroll glow on ViewPager2's internal RecyclerView.
        if (null != rootView && rootView instanceof RecyclerView) {
            rootView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        moreText.setOnClickListener(this);
        if (statusView != null) {
            statusView.setEventListener(this);
            this.configureStatusViews(statusView);
        }
    }

    public void onHostAttached(Context context) {

    }

    public void onHostReady(Context context) {
    }

    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        return false;
    }

    /**
     * Registers the loading, empty and error overlays under the keys the loader callbacks switch
     * to. The error page's button sends "reload", which onTabEvent handles.
     */
    public void configureStatusViews(@NonNull TabContainer status) {
        status.addView2("loading", PromptItem.create(R.layout.lib_widget_loading_page, AppContext.getColor(R.color.colorNavigation), 0, null, "Loading..."));
        status.addView2("empty", PromptItem.createFromStringRes(R.layout.status_common_view_page, 0, R.drawable.drawing_ic_status_empty, R.string.string_status_title_not_template, R.string.string_status_text_not_template, 0, ""));
        status.addView2("error", PromptItem.createFromStringRes(R.layout.status_common_view_page, 0, R.drawable.drawing_ic_status_error, R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error, R.string.string_reload, "reload"));
    }

    public void onBeforeShowMenu(Context context) {

    }

    /**
     * An ItemGroup is resolved to its deepest selected layer. Image layers get crop and change
     * entries, text layers get copy and change, and QR layers get change. With no entries, or a
     * host that is not an Activity or Fragment, the selection is cleared and false is returned, so
     * the caller falls back to the host event.
     */
    public boolean showItemMenu(Context context, LayerBase layer) {
        this.selectedItem = layer instanceof ItemGroup ? ((ItemGroup) layer).getDeepSelected() : layer;
        List<ItemMenuDialogFragment.MenuItem> menus = new ArrayList<>();
        if (selectedItem instanceof ImageLayer) {
            menus.add(new ItemMenuDialogFragment.MenuItem("image_crop", "裁剪图片"));
            menus.add(new ItemMenuDialogFragment.MenuItem("image_change", "更换图片"));
        } else if (selectedItem instanceof TextElement) {
            menus.add(new ItemMenuDialogFragment.MenuItem("text_copy", "复制内容"));
            menus.add(new ItemMenuDialogFragment.MenuItem("text_change", "修改内容"));
        } else if (selectedItem instanceof QrCodeLayer) {
            menus.add(new ItemMenuDialogFragment.MenuItem("qrcode_change", "修改内容"));
        }
        if (menus.size() > 0 && host != null && (host instanceof Activity || host instanceof Fragment)) {
            // The chosen entry is passed to the static onMenuItemSelected.
            DialogManager.getInstance().getOrCreateFragment((String) null, ItemMenuDialogFragment.class).showItems(host.getSupportFragmentManager(), ItemMenuDialogFragment.class.getName(), menus, (v, params, type) -> {
                CardPagerViewHolder.onMenuItemSelected(v, params, type);
            });

            return true;
        } else {
            selectedItem = null;
            return false;
        }
    }

    public static void onMenuItemSelected(View v, boolean select, String type) {
    }

    /**
     * Every status change goes through here so that the footer is redrawn from the new value.
     */
    private void setStatus(int newStatus) {
        this.currentStatus = newStatus;
        updateStatusView();
    }

    /**
     * The footer is only visible when atEnd is set and there is at least one card. For example,
     * status 2 at the end of 3 cards shows the no-data text.
     */
    public final void updateStatusView() {
        if (atEnd && adapter.getItemCount() > 0) {
            switch (currentStatus) {
                case 0:
                case 1:
                    moreText.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    moreText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    moreText.setText(R.string.string_not_data);
                    break;
                case 3:
                    moreText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    moreText.setText(R.string.string_loading_error);
                    break;
                default:
                    moreText.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    break;
            }
        } else {
            moreText.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    public ViewPager2 getPager() {
        return pager;
    }

    public TabContainer getStatusView() {
        return statusView;
    }

    @Override
    public void showData(String key, boolean reset, boolean upCache, List data, List more) {
        List datas = new ArrayList<>();
        if (data != null && data.size() > 0) {
            datas.addAll(data);
        }

        if (more != null && more.size() > 0) {
            datas.addAll(more);
        }

        if (reset && datas.size() < 1) {
            showEmpty(key, reset);
        } else {
            if (statusView != null) {
                statusView.switchTo(null);
            }

            // upCache means more pages may come: status 0 with load-more on. Otherwise it is
            // status 2 with load-more off.
            setStatus(upCache ? 0 : 2);
            loadMoreHelper.setEnabled(upCache);
            if (reset) {
                // Stepping to card 1 first makes the later jump to card 0 a real page change, so
                // onPageSelected runs and resets currentIndex and atEnd for the new list.
                if (pager.getCurrentItem() == 0 && datas.size() > 1 && !pager.isFakeDragging() && !pager.isFakeDragging()) {
                    pager.setCurrentItem(1, false);
                }
                adapter.setItems(datas);
                if (datas.size() > 0 && !pager.isFakeDragging()) {
                    pager.setCurrentItem(0);
                }
            } else {
                // An append adds only the extra page; data is not used in this branch.
                adapter.addItems(more, true);
            }
            loadMoreHelper.resetLoading();

            // 设置成功后请求引导
            if (reset && datas.size() > 0 && null != host) {
                // guideShown starts true and is cleared on first use, so "guide_view" goes to the
                // host only once per holder, after the first reset load with data while a host is
                // attached.
                if (guideShown) {
                    guideShown = false;
                    host.dispatchEvent(pager, "guide_view", null);
                }
            }
        }
    }

    public boolean guideShown = true;

    @Override
    public void onLayerChanged(LayerBase layer) {

    }

    @Override
    public void onTabEvent(TabPage tab, String action, String route) {
        if ("reload".equals(action)) {
            statusView.switchTo("loading");
            dataLoader.refresh(false);
        }
    }

    @Override
    public boolean validate(HashMap<String, Serializable> map) {
        if (currentIndex < 0 || adapter.getItemCount() < 1) {
            return false;
        }
        if (statusView != null) {
            map.put("_card_status", statusView.status());
        }
        map.put("_card_index", currentIndex);
        map.put("_card_data", (Serializable) adapter.getItems());
        map.put("_card_enable_load_more", loadMoreHelper.isEnabled());
        return true;
    }

    @Override
    public void apply(HashMap<String, Serializable> map) throws Exception {
        loadMoreHelper.setEnabled((Boolean) map.get("_card_enable_load_more"));
        currentIndex = (int) map.get("_card_index");
        if (statusView != null) {
            statusView.switchTo((String) map.get("_card_status"));
        }
        adapter.setItems((Collection) map.get("_card_data"));
        if (adapter.getItemCount() < 1) {
            throw new Exception();
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (null != pager) {
            pager.setCurrentItem(currentIndex, false);
        }
    }

    public A getAdapter() {
        return adapter;
    }

    /**
     * Empties the adapter and removes this holder from the loader, the load-more helper and the
     * pager. Clearing host makes the later host calls in showData and onLayerCommand skip.
     */
    public void release2() {
        adapter.clearAll();
        dataLoader.detachListener();
        loadMoreHelper.unbind(null);
        if (pager != null) {
            pager.unregisterOnPageChangeCallback(this);
        }
        host = null;
    }

    /**
     * Looks up the holder for currentIndex in the pager's internal RecyclerView. The result is
     * null when that page is not laid out or the cast fails.
     */
    public PosterCardAdapter.ViewHolder getCurrentViewHolder() {
        int index = getCurrentPosition();
        View rootView = pager.getChildAt(0);
        if (index >= 0 && null != rootView && rootView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) rootView;
            try {
                return (PosterCardAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public int getCurrentPosition() {
        return currentIndex;
    }

    @Override
    public boolean onLayerCommand(LayerBase layer, String command) {
        if ("longClick".equals(command)) {
            if (!showItemMenu(pager.getContext(), layer)) {
                if (host != null) {
                    host.dispatchEvent(pager, "layer_long_click", layer);
                }
            }
        }
        return false;
    }

    public Object getCurrentItem() {
        // Returns null when currentIndex is outside 0..count-1.
        int pos = currentIndex;
        return pos >= 0 && pos < adapter.getItemCount() ? adapter.getItem(currentIndex) : null;
    }

    public PageHost getHost() {
        return host;
    }
    @Override
    public void showExtend(String key, Object obj) {

    }

    public void onItemClick(View view, Object data) {

    }

    @Override
    public void onClick(View v) {
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
            return;
        }
        if (R.id.more == v.getId()) {
            if (currentStatus == 3) {
                onLoadMore();
            }
        } else {
            onItemClick(v, getCurrentItem());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = adapter.getItemCount();
        if ((position >= count - 1) || (position >= count - 2 && positionOffset > 0.3f)) {
            if (!atEnd) {
                atEnd = true;
                updateStatusView();
            }
        } else {
            if (atEnd) {
                atEnd = false;
                updateStatusView();
            }
        }
        loadMoreHelper.checkLoadMore(position, count);
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        atEnd = position >= adapter.getItemCount() - 1;
        updateStatusView();

    }

    /**
     * Shows the loading overlay and passes the clear flag through to the loader. Unlike refresh
     * paths elsewhere, it leaves atEnd and the footer as they are.
     */
    public void loadData(String ids, boolean clear, int id, int type, String column) {
        if (statusView != null) {
            statusView.switchTo("loading");
        }
        dataLoader.startLoad(ids, clear, id, type, column);
    }

    @Override
    public void showEmpty(String key, boolean reset) {
        if (adapter.getItemCount() < 1) {
            if (statusView != null) {
                statusView.switchTo("empty");
            }
            setStatus(0);
        } else {
            if (statusView != null) {
                statusView.switchTo(null);
            }
            setStatus(2);
        }
        loadMoreHelper.setEnabled(false);
        loadMoreHelper.resetLoading();
    }

    @Override
    public void onLoadMore() {
        setStatus(1);
        dataLoader.loadMore();
    }

    @Override
    public void showError(String key, boolean reset, int code, String text) {
        if (adapter.getItemCount() < 1) {
            Bundle payload = new Bundle();
            payload.putString("text", text);
            if (statusView != null) {
                statusView.switchToWithState("error", payload);
            }
            loadMoreHelper.setEnabled(false);
        } else {
            Toast.makeText(AppContext.getContext(), "" + text, Toast.LENGTH_SHORT).show();
            if (statusView != null) {
                statusView.switchTo(null);
            }
        }
        setStatus(3);
        loadMoreHelper.resetLoading();
    }
}
