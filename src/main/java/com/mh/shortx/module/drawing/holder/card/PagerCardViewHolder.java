/*
 * Shows a horizontally paged list of poster cards fed by a paged data loader, along with a status
 * overlay (loading, empty, error) and an end-of-list footer. Subclasses supply the loader and
 * adapter from the constructor, and bindViews then wires the views, listeners and pager; it must
 * run before the loader reports results, because those callbacks use the pager and status view.
 * Loader callbacks (showData, showEmpty, showError) fill the adapter and set currentStatus. Page
 * scroll callbacks keep atEnd current, and updateStatusView combines the two to drive the footer.
 * validate and apply save and restore the page under "_card_*" keys, and onDestroy undoes the
 * wiring.
 */
package com.mh.shortx.module.drawing.holder.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.AppContext;

import cn.quavatro.core.helper.LoadmodeHelper;

import com.mh.shortx.R;
import com.mh.shortx.module.drawing.adapter.PosterCardAdapter;
import com.mh.shortx.module.drawing.bean.DrawingDataBean;
import com.mh.shortx.module.drawing.dialog.ScheduleLoadingDialogFragment;
import com.mh.shortx.module.drawing.holder.transformer.PosterCustomTransformer2;

import app.core.DialogManager;
import app.core.ObjectStore;

import design.model.DesignDocument;

import com.mh.shortx.module.drawing.export.EditHelper;
import com.mh.shortx.module.drawing.host.ViewHost;

import app.feeds.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.layers.LayeredPage;

import app.loader.DataLoaderListener;
import app.loader.PagedDataLoader;

import app.platform.ClickGuard;

import com.mh.shortx.common.prefs.AppConfig;

import app.ui.prompt.PromptItem;

import app.render.LayerBase;
import app.render.LayerListener;

import statesave.StateCallback;

import tabs.TabContainer;
import tabs.TabPage;

/**
 * One object serves as the pager's page callback, the footer click listener, the state saver, the
 * status tab listener, the loader listener, the load-more listener and the card layer listener.
 * Each of these callbacks reads and writes the same fields.
 */
public abstract class PagerCardViewHolder<A extends PosterCardAdapter> extends ViewPager2.OnPageChangeCallback implements View.OnClickListener, StateCallback, TabContainer.EventListener, DataLoaderListener, LoadmodeHelper.OnLoadMoreListener, LayerListener {
    /**
     * Starts at -1, which falls into the default branch of updateStatusView and hides both footer
     * views. Other values are 0 or 1 (loading spinner), 2 (no more data) and 3 (load error).
     */
    public int currentStatus = -1;
    public boolean firstLoaded = false;
    public TextView moreText;
    public View loadingView;
    public ViewPager2 pager;
    public TabContainer statusView;
    /**
     * True while the user is on or near the last card; the footer is only drawn while this is set.
     */
    public boolean atEnd;
    /**
     * Calls back onLoadMore on this holder; onPageScrolled feeds it the position and count, and
     * showData enables it only while the loader says more pages exist.
     */
    public final LoadmodeHelper loadMoreHelper = new LoadmodeHelper(2, this);

    public final A adapter;
    public final PagedDataLoader dataLoader;

    public abstract PagedDataLoader createDataLoader();

    public abstract A createAdapter();

    public abstract boolean onItemLongPressed(Context context, LayerBase item);

    /**
     * Both factories run inside this constructor, before any subclass field initialisers, so their
     * implementations must not depend on their own instance fields. A null from either one throws
     * at once.
     */
    public PagerCardViewHolder() {
        adapter = createAdapter();
        dataLoader = createDataLoader();
        if (dataLoader == null || adapter == null) {
            throw new RuntimeException("CardPagerViewHolder Invalid DataLoader or PosterCardAdapter!");
        }
    }

    // 查看
    public void openPreview(Context context) {
        PosterCardAdapter.ViewHolder holder = getCurrentViewHolder();
        LayeredPage page = holder == null ? null : holder.getDrawingView().getRenderer();
        if (page != null) {
            ObjectStore.getByType(EditHelper.class).openPreview(context, page);
        } else {
            ToastUtils.showMessage("请等待数据加载完毕后操作!");
        }
    }

    public void openEditDialog(FragmentActivity context) {
        PosterCardAdapter.ViewHolder holder = getCurrentViewHolder();
        DrawingDataBean data = holder == null ? null : holder.getData();
        LayeredPage page = holder == null ? null : holder.getDrawingView().getRenderer();
        if (data != null && page != null) {
            ObjectStore.getByType(EditHelper.class).openEditDialog(context, context.getSupportFragmentManager(), buildShareParams(null), page, data.isVip() && !data.isFree());
        } else {
            ToastUtils.showMessage("请等待数据加载完毕后操作!");
        }
    }

    /**
     * Builds the visibility map passed to the edit dialog. The QR code is shown unless
     * "hearty_hide_qrcode" is true (it defaults to false, so it is shown). The date is hidden
     * unless "hearty_hide_date" is set to false (it defaults to true).
     */
    private Map buildShareParams(AppConfig config) {
        if (config == null) {
            config = AppConfig.getInstance();
        }
        return new DesignDocument.VisibilityBuilder().setVisible("qrcode", !config.getBoolean("hearty_hide_qrcode", false)).setVisible("date", !config.getBoolean("hearty_hide_date", true)).getVisibilities();
    }

    /**
     * Stores the status and then picks footer views. For example, with atEnd true, 5 items and
     * status 3, the error text is shown. The footer stays hidden whenever the user is not at the
     * end or the adapter is empty.
     */
    public final void updateStatusView(int status) {
        currentStatus = status;
        if (atEnd && adapter.getItemCount() > 0) {
            switch (status) {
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

    /**
     * Shows the loading overlay and clears atEnd before asking the loader to reload, so no stale
     * footer stays visible during the reload.
     */
    public void refresh() {
        if (statusView != null) {
            statusView.switchTo("loading");
        }
        refreshStatus();
        dataLoader.refresh(false);
    }

    public TabContainer getStatusView() {
        return statusView;
    }

    @Override
    public void showData(String key, boolean reset, boolean upCache, List list, List more) {
        List datas = new ArrayList<>();
        if (list != null && list.size() > 0) {
            datas.addAll(list);
        }

        if (more != null && more.size() > 0) {
            datas.addAll(more);
        }

        // 第一页数据没有数据，展示空页面
        if (reset && datas.size() < 1) {
            showEmpty(key, reset);
            return;
        }

        statusView.switchTo(null);
        // upCache set means more pages may follow: status 0 puts a spinner in the footer and
        // load-more is enabled. Otherwise status 2 shows the no-data text and load-more stops.
        updateStatusView(upCache ? 0 : 2);
        loadMoreHelper.setEnabled(upCache);
        if (reset) {
            // Moving to card 1 before replacing the items makes the later move back to card 0 a
            // real page change, so the page callbacks run again and atEnd is recomputed for the
            // new list.
            if (pager.getCurrentItem() == 0 && datas.size() > 1 && !pager.isFakeDragging() && !pager.isFakeDragging()) {
                pager.setCurrentItem(1, false);
            }
            adapter.setItems(datas);
            if (datas.size() > 0 && !pager.isFakeDragging()) {
                pager.setCurrentItem(0);
            }
            if (!firstLoaded) {
                firstLoaded = true;
                onFirstLoaded();
            }
        } else {
            // On an append, only the extra page is added; list is ignored here.
            adapter.addItems(more, true);
        }
        // Clears the helper's loading flag so the next scroll near the end can start another load.
        loadMoreHelper.resetLoading();
    }

    public void onFirstLoaded() {

    }

    public abstract boolean handleExtraClick(View view);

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
        if (pager == null || pager.getCurrentItem() < 0 || adapter.getItemCount() < 1) {
            return false;
        }
        if (statusView != null) {
            map.put("_card_status", statusView.status());
        }
        map.put("_card_index", pager.getCurrentItem());
        map.put("_card_data", new ArrayList<>(adapter.getItems()));
        map.put("_card_enable_load_more", loadMoreHelper.isEnabled());
        dataLoader.validate(map);
        return true;
    }

    @Override
    public void apply(HashMap<String, Serializable> map) throws Exception {
        loadMoreHelper.setEnabled((Boolean) map.get("_card_enable_load_more"));
        dataLoader.apply(map);
        if (statusView != null) {
            statusView.switchTo((String) map.get("_card_status"));
        }
        adapter.setItems((Collection) map.get("_card_data"));
        if (adapter.getItemCount() < 1) {
            throw new Exception();
        }
        if (null != pager) {
            pager.setCurrentItem((int) map.get("_card_index"), false);
        }
    }

    public A getAdapter() {
        return adapter;
    }

    /**
     * ViewPager2's first child is its internal RecyclerView, so the holder for the current
     * position is looked up there. The result is null if that page is not laid out or its holder
     * is not a PosterCardAdapter.ViewHolder.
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
        return null == pager ? -1 : pager.getCurrentItem();
    }

    /**
     * Returns null for a missing pager or an index outside 0..count-1, such as 0 on an empty
     * adapter.
     */
    public Object getCurrentItem() {
        int pos = null == pager ? -1 : pager.getCurrentItem();
        return pos >= 0 && pos < adapter.getItemCount() ? adapter.getItem(pos) : null;
    }

    @Override
    public boolean onLayerCommand(LayerBase layer, String command) {
        if ("longClick".equals(command) || "click".equals(command)) {
            onItemLongPressed(pager.getContext(), layer);
        }
        return false;
    }

    /**
     * Clears atEnd and redraws with the stored status, which hides the footer.
     */
    public final void refreshStatus() {
        atEnd = false;
        updateStatusView(currentStatus);
    }

    /**
     * The layout must contain these four ids. The pager and moreText are used without null checks,
     * while the status container is optional here.
     */
    public void bindViews(ViewHost host) {
        moreText = (TextView) host.findViewById(R.id.more);
        loadingView = host.findViewById(R.id.loading);
        pager = (ViewPager2) host.findViewById(R.id.viewPager);
        statusView = (TabContainer) host.findViewById(R.id.statusLayout);

        loadMoreHelper.setEnabled(false);
        if (null != dataLoader) {
            dataLoader.setListener(this);
        }
        adapter.setLayerTouchListener(this);
        configurePager(pager, adapter);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(this);
        // Turns off the overscroll glow on the pager's internal RecyclerView.
        View rootView = pager.getChildAt(0);
        if (null != rootView && rootView instanceof RecyclerView) {
            rootView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        moreText.setOnClickListener(this);
        if (statusView != null) {
            statusView.setEventListener(this);
            this.configureStatusViews(statusView);
        }
    }

    /**
     * Registers the three overlay pages by the keys that showData, showEmpty and showError switch
     * to. The error page's button sends the "reload" action handled in onTabEvent.
     */
    public void configureStatusViews(@NonNull TabContainer statusView) {
        statusView.addView("loading", PromptItem.create(R.layout.lib_widget_loading_page, AppContext.getColor(R.color.colorNavigation), 0, null, "Loading..."));
        statusView.addView("empty", PromptItem.createFromStringRes(R.layout.status_common_view_page, 0, R.drawable.drawing_ic_status_empty, R.string.string_status_title_not_template, R.string.string_status_text_not_template, 0, ""));
        statusView.addView("error", PromptItem.createFromStringRes(R.layout.status_common_view_page, 0, R.drawable.drawing_ic_status_error, R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error, R.string.string_reload, "reload"));
    }

    @Override
    public void showExtend(String key, Object obj) {

    }

    public void configurePager(ViewPager2 pager, A adapter) {
        pager.setPageTransformer(new PosterCustomTransformer2());
        pager.setOffscreenPageLimit(3);
    }

    @Override
    public void onClick(View v) {
        if (ObjectStore.getByType(ClickGuard.class).isFastClickTagged(this)) {
            return;
        }
        if (handleExtraClick(v)) {
            return;
        }
        if (R.id.more == v.getId() && (currentStatus == 3)) {
            onLoadMore();
        }
    }

    /**
     * Dismisses the dialogs grouped under the subclass's name and the schedule loading dialog,
     * empties the adapter, and detaches this holder from the loader, the load-more helper and the
     * pager.
     */
    public void onDestroy() {
        DialogManager.getInstance().dismissGroup(getClass().getName());
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        adapter.clearAll();
        dataLoader.detachListener();
        loadMoreHelper.unbind(null);
        if (pager != null) {
            pager.unregisterOnPageChangeCallback(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = adapter.getItemCount();
        if ((position >= count - 1) || (position >= count - 2 && positionOffset > 0.3f)) {
            if (!atEnd) {
                atEnd = true;
                updateStatusView(currentStatus);
            }
        } else {
            if (atEnd) {
                refreshStatus();
            }
        }
        loadMoreHelper.checkLoadMore(position, count);
    }

    @Override
    public void onPageSelected(int position) {
        atEnd = position >= adapter.getItemCount() - 1;
        updateStatusView(currentStatus);
    }

    /**
     * Shows the loading overlay and clears the footer before starting a fresh load with the given
     * query values.
     */
    public void loadData(String ids, int id, int type, String column) {
        if (statusView != null) {
            statusView.switchTo("loading");
        }
        refreshStatus();
        dataLoader.startLoad(ids, true, id, type, column);
    }

    @Override
    public void showEmpty(String key, boolean reset) {
        if (adapter.getItemCount() < 1) {
            statusView.switchTo("empty");
            updateStatusView(0);
        } else {
            statusView.switchTo(null);
            updateStatusView(2);
        }
        loadMoreHelper.setEnabled(false);
        loadMoreHelper.resetLoading();
    }

    @Override
    public void onLoadMore() {
        updateStatusView(1);
        dataLoader.loadMore();
    }

    @Override
    public void showError(String key, boolean reset, int code, String text) {
        if (adapter.getItemCount() < 1) {
            Bundle payload = new Bundle();
            payload.putString("text", text);
            statusView.switchToWithState("error", payload);
            loadMoreHelper.setEnabled(false);
        } else {
            Toast.makeText(AppContext.getContext(), "" + text, Toast.LENGTH_SHORT).show();
            statusView.switchTo(null);
        }
        updateStatusView(3);
        loadMoreHelper.resetLoading();
    }
}
