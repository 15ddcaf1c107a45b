/*
 * A single data-view list with a title bar whose back slot opens the favourites list and whose
 * more slot toggles the order mode between 0 and 1. getOrderMode reads the mode lazily from the
 * App cache under "order_" plus the data path. requestLoad passes that mode to the loader on every
 * load. A toggle updates the icon, restarts loading from the top and writes the new mode back
 * under the same key.
 */
package com.mh.shortx.ui.template;

import android.view.View;

import app.core.ObjectStore;
import app.feed.FavorManager;
import app.feeds.ToastUtils;
import app.guide.RandomModeGuide;
import app.loader.PagedDataLoader;
import app.platform.ClickGuard;
import app.platform.StatusBarUtils;
import app.util.AppUtils;
import app.widget3.TitleBar;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.ui.template.base.BaseDataViewFragment;

import guide.GuideManager;

public class SingleDataViewFragment extends BaseDataViewFragment implements View.OnClickListener {
    public TitleBar titleBar;
    /**
     * -1 means the mode has not been read yet; getOrderMode replaces it with the cached value on
     * the first call.
     */
    public int orderMode = -1;

    @Override
    public void requestLoad(PagedDataLoader loader, String path, boolean isNext, int page, int pageSize, String error) {
        if (null != loader) {
            // The loader gets the current order mode with the path and page, so a toggle takes
            // effect on the next load.
            loader.startLoad(path, isNext, page, getOrderMode(), error);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_title_data_view;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        View toolbar = view.findViewById(R.id.toolbar);
        int height = ObjectStore.getByType(StatusBarUtils.class).getStatusBarHeight(getContext());
        if (height > 0 && toolbar != null) {
            // Adds the status bar height to the existing top padding, for example 8 plus 24 gives
            // 32, which moves the toolbar content below the status bar.
            toolbar.setPadding(
                    toolbar.getPaddingLeft(),
                    toolbar.getPaddingTop() + height,
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom()
            );
        }
        titleBar = new TitleBar(view, this);
        titleBar.setBackVisibility(View.VISIBLE);
        titleBar.setMoreVisibility(View.VISIBLE);
        if (titleBar.getBackView() != null) {
            int padding = AppUtils.dpToPx(10.0F);
            titleBar.getBackView().setPadding(padding, padding, padding, padding);
        }
        // The back slot is reused as the favourites button and the more slot as the random-mode
        // toggle.
        titleBar.setBackIcon(R.mipmap.ic_icon_fav_btn);
        titleBar.setMoreIcon(R.mipmap.ic_mode_random_n);
        int padding = AppUtils.dpToPx(7.0F);
        titleBar.getBackView().setPadding(padding, padding, padding, padding);
        padding = AppUtils.dpToPx(12.0F);
        titleBar.getMoreView().setPadding(padding, padding, padding, padding);
        if (getDataBean() != null) titleBar.setTitleText(getDataBean().getName());
        // The first getOrderMode call happens here, so the icon shows the stored mode as soon as
        // the view opens.
        updateRandomIcon(getOrderMode());
    }

    public int getOrderMode() {
        // The cache is read only once; if the read throws, for example because there is no data
        // bean, the mode becomes 0 and is not read again.
        if (orderMode < 0) {
            try {
                // The key includes the data path, so each data view keeps its own mode.
                orderMode = App.getInstance().getCache().getOrDefault(
                        "order_" + getDataBean().getPath(), 0);
            } catch (Exception e) {
                orderMode = 0;
            }
        }
        return orderMode;
    }

    @Override
    public void onStateMissing() {
        super.onStateMissing();
        int version = 1;
        ObjectStore.getByType(GuideManager.class)
                .showGuideIfNewVersion(getActivity(), getView(), RandomModeGuide.class, version,
                        titleBar.getMoreView());
    }

    public final void updateRandomIcon(int mode) {
        if (titleBar.getMoreView() == null) return;
        // Mode 1 shows the active icon; any other value shows the inactive one.
        titleBar.getMoreView().setImageResource(mode == 1 ? R.mipmap.ic_mode_random : R.mipmap.ic_mode_random_n);
    }

    @Override
    public void onClick(View v) {
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) return;
        if (v.getId() == R.id.back) {
            FavorManager.openFavorList(getContext());
        } else if (v.getId() == R.id.more) {
            // Going through getOrderMode loads the stored value before the flip: 1 becomes 0 and 0
            // becomes 1.
            orderMode = getOrderMode() == 1 ? 0 : 1;
            updateRandomIcon(orderMode);
            if (getDataPresenter() != null) {
                // Restarting the load makes requestLoad send the new mode, and the list returns to
                // its top.
                getDataPresenter().startLoading();
                if (getDataPresenter().getContentView() != null) {
                    getDataPresenter().getContentView().scrollToPosition(0);
                }
            }
            ToastUtils.showNotice(orderMode == 1 ? "切换至随机模式" : "关闭随机模式");
            // Stored under the same key getOrderMode reads, so a new instance, whose mode starts
            // at -1, picks the mode up again.
            App.getInstance().getCache().putWithExpiry(
                    "order_" + getDataBean().getPath(), orderMode, 0L);
        }
    }
}
