/*
 * A list activity that routes taps on feed cards by hit-testing their child views. It also ties
 * MainManager to its lifecycle in the same way as BaseAppActivity. onStateMissing attaches the
 * item click listener and the shared video autoplay scroll listener to the list. onItemClick takes
 * the item at the tapped position and checks copy, share, favour and more first, then the essay,
 * poster and title cases; the first match wins. Share dialogs report back through handleFeedAction
 * or handleSaidAction, which remove or redraw the row, and an essay result can scroll the list to
 * a returned index.
 */
package com.mh.shortx.ui.template.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ObjectStore;
import app.feed.FavorManager;
import app.feed.FeedActions;
import app.platform.ClickGuard;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.dataview.ItemDataViewActivity;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsEssayBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;
import com.mh.shortx.module.cell.feed.BaseFeedsCell;
import com.mh.shortx.module.cell.feed.FeedsSaidCell;
import com.mh.shortx.module.drawing.DrawingPagerActivity;
import com.mh.shortx.module.video.VideoAutoPlayScrollListener;
import com.mh.shortx.ui.dialog.share.ShareFeedsDialogFragment;
import com.mh.shortx.ui.essay.EssayActivity;
import com.mh.shortx.ui.main.MainViewActivity;
import com.mh.shortx.ui.splash.SplashActivity;

import app.feeds.FeedsUtils;
import app.feeds.ToastUtils;

import player.MainManager;

public class BaseDataViewActivity extends ItemDataViewActivity implements CustomRecyclerView.OnItemClickListener {

    @Override
    public void onStateMissing() {
        super.onStateMissing();
        // The cast assumes the presenter's content view is a CustomRecyclerView; it is read here,
        // once the presenter has its view.
        CustomRecyclerView recyclerView = (CustomRecyclerView) getDataPresenter().getContentView();
        recyclerView.setOnItemClickListener(this);
        recyclerView.addOnScrollListener(VideoAutoPlayScrollListener.getInstance());
    }

    /**
     * Passed to every share dialog opened from this list; subclasses can override it together with
     * getShareTitle.
     */
    public String getSourceType() {
        return "feeds";
    }

    public String getShareTitle() {
        return "";
    }

    public void releaseSession() {
        MainManager.getInstance().reset();
    }

    @Override
    public void finish() {
        MainManager.getInstance().reset();
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == EssayActivity.REQUEST_CODE && resultCode == RESULT_OK && null != data) {
            // An index of -1, the default, skips the scroll, but the whole list is redrawn either
            // way.
            final int index = data.getIntExtra("index", -1);
            if (index >= 0) {
                getDataPresenter().getContentView().scrollToPosition(index);
            }
            getDataPresenter().getAdapter().notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (MainManager.getInstance().isBlocking()) {
            return;
        }
        if (App.getInstance().getActivityTracker().findActivity(MainViewActivity.class) == null) {
            SplashActivity.startWithHomeFlag(this, true);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, matching the order in BaseAppActivity.
        releaseSession();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        MainManager.getInstance().resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        MainManager.getInstance().pause();
        super.onPause();
    }

    /**
     * 用来处理点击后的动作
     */
    public static void handleFeedAction(GodCellRecyclerAdapter adapter, int position, String action) {
        // Delete removes the row at the given position and favour redraws it; any other action
        // changes nothing.
        if ("action_delete".equals(action)) {
            adapter.removeItem(position, true);
        } else if ("action_favor".equals(action)) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * 用来处理点击后的动作
     */
    public static void handleSaidAction(GodCellRecyclerAdapter adapter, int position, String action) {
        if ("action_delete".equals(action)) {
            adapter.removeItem(position, true);
        } else if ("action_favor".equals(action)) {
            adapter.notifyItemChanged(position);
        }
    }

    public static void updateFavorResult(boolean originalFavor, BaseFeedsBean bean, BaseFeedsCell.ViewHolder holder, Boolean success) {
        // When an unfavour request fails, the favoured state is restored on both the bean and the
        // holder; when a favour request succeeds, it is set.
        if (originalFavor && !success) {
            bean.setFavor(true);
            holder.setFavorStatus(true);
        } else if (!originalFavor && success) {
            bean.setFavor(true);
            holder.setFavorStatus(true);
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        // Fast repeat taps are dropped before any hit-testing.
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) return;
        final GodCellRecyclerAdapter adapter = getDataPresenter().getAdapter();
        final Object obj = adapter == null ? null : adapter.getItem(position);
        if (null == obj) return;
        // Only feed beans shown in feed view holders are handled; any other tap falls through and
        // does nothing.
        if (obj instanceof BaseFeedsBean && viewHolder instanceof BaseFeedsCell.ViewHolder) {
            final BaseFeedsBean feed = (BaseFeedsBean) obj;
            final BaseFeedsCell.ViewHolder holder = (BaseFeedsCell.ViewHolder) viewHolder;
            // The copy, share, favour and more areas are tested before the essay case, so tapping
            // them on an essay card does not open the essay.
            if (ObjectStore.getByType(ClickGuard.class)
                    .isPointInView(holder.copy, x, y)) {
                if (feed instanceof FeedsEssayBean) {
                    // The position is passed along so the essay result can send back an index for
                    // onActivityResult to scroll to.
                    EssayActivity.start(this, 0L, (FeedsEssayBean) feed, position);
                } else {
                    FeedActions.copyFeedContent(this, feed);
                }
            } else if (ObjectStore.getByType(ClickGuard.class).isPointInView(holder.share, x, y)) {
                final ShareFeedsDialogFragment dialog = new ShareFeedsDialogFragment(getSourceType(), getShareTitle())
                        .setActionCallback(action -> handleFeedAction(adapter, position, action));
                dialog.showFor(getSupportFragmentManager(), feed);
            } else if (ObjectStore.getByType(ClickGuard.class).isPointInView(holder.favor, x, y)) {
                // Items whose tid is -999 get a notice, and no favour request is sent.
                if (feed.getTid() == -999) {
                    ToastUtils.showNotice("本地历史收藏禁止操作");
                    return;
                }
                boolean originalFavor = feed.isFavor();
                // Unfavouring shows the off state straight away, while favouring waits for the
                // result; for example, a favoured item shows off at once and turns back on only if
                // the callback reports failure.
                if (originalFavor) {
                    feed.setFavor(false);
                    holder.setFavorStatus(false);
                }
                FavorManager.toggleFavor(this, feed, !originalFavor, flag
                        -> updateFavorResult(originalFavor, feed, holder, flag));
            } else if (ObjectStore.getByType(ClickGuard.class).isPointInView(holder.itemView.findViewById(R.id.more), x, y)) {
                FeedsUtils.showMoreMenu(view.getContext(), getSupportFragmentManager(), feed, adapter, position);
            } else if (feed instanceof FeedsEssayBean) {
                EssayActivity.start(this, 0L, (FeedsEssayBean) feed, position);
            } else if (holder instanceof FeedsSaidCell.ViewHolder &&
                    ObjectStore.getByType(ClickGuard.class).isPointInView(((FeedsSaidCell.ViewHolder) holder).poster, x, y)) {
                DrawingPagerActivity.start(this, feed.getTitle(), feed.getIcon());
            } else if (feed instanceof FeedsSaidBean &&
                    ObjectStore.getByType(ClickGuard.class).isPointInView(holder.title, x, y)) {
                final ShareFeedsDialogFragment dialog = new ShareFeedsDialogFragment(getSourceType(), getShareTitle())
                        .setActionCallback(action -> handleSaidAction(adapter, position, action));
                dialog.showFor(getSupportFragmentManager(), feed);
            }
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        // The guard's result is discarded, and returning false leaves the long press unconsumed.
        ObjectStore.getByType(ClickGuard.class).isFastClick();
        return false;
    }
}
