/*
 * Shows a feed list in a recycler view and turns each tap on a feed row into an action, chosen by
 * where inside the row the touch landed. initViews makes this fragment the item click listener and
 * adds the shared video auto-play scroll listener. onItemClick then routes the tap to copy, share,
 * favorite, more-menu, essay or drawing screens. Share and favorite results come back through the
 * static callbacks, which update the adapter row or the bean and its holder. Essay screens opened
 * here report back through onActivityResult, and the shared player is released when the view is
 * destroyed.
 */
package com.mh.shortx.ui.template.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.dataview.ItemDataViewFragment;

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

import app.list.RecyclerDataView;

import java.io.Serializable;

import app.feeds.FeedsUtils;
import app.feeds.ToastUtils;

import app.core.ObjectStore;

import app.platform.ClickGuard;

import app.feed.FavorManager;
import app.feed.FeedActions;

import player.MainManager;

public class BaseDataViewFragment extends ItemDataViewFragment implements CustomRecyclerView.OnItemClickListener {

    @Override
    public void initViews(View view) {
        super.initViews(view);
        CustomRecyclerView content = (CustomRecyclerView) getDataPresenter().getContentView();
        content.setOnItemClickListener(this);
        // 滚动播放视频
        content.addOnScrollListener(VideoAutoPlayScrollListener.getInstance());
    }

    @Override
    public RecyclerDataView createDataPresenter(DataViewBean bean, StatusRefreshLayout layout) {
        // Wraps the adapter from createAdapter and the refresh layout in the presenter that
        // getDataPresenter later returns.
        return new RecyclerDataView(bean, layout, createAdapter());
    }

    /**
     * The type and extra strings here are passed to each share dialog opened in onItemClick, so
     * subclasses can override them.
     */
    public String getFeedsType() {
        return "feeds";
    }

    public String getFeedsExtra() {
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles only a successful essay result that carries data; any other result goes to the
        // superclass.
        if (requestCode == EssayActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // A missing index yields -1, which skips the scroll, but every row is still refreshed
            // so the list redraws after returning.
            int index = data.getIntExtra("index", -1);
            if (index >= 0) {
                getDataPresenter().getContentView().scrollToPosition(index);
            }
            getDataPresenter().getAdapter().notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // The guard's answer is not used, and every long press returns false.
        ObjectStore.getByType(ClickGuard.class).isFastClick();
        return false;
    }

    @Override
    public void onDestroyView() {
        // Releases the shared player before the view hierarchy is torn down.
        MainManager.getInstance().release();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // A tap that the click guard flags as too fast is dropped before any lookup.
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
            return;
        }
        GodCellRecyclerAdapter adapter = getDataPresenter().getAdapter();
        // A missing adapter or an empty position ends the tap quietly.
        Serializable item = adapter == null ? null : adapter.getItem(position);
        if (item == null) {
            return;
        }

        // Only feed beans shown in feed cells are routed; other items or holders do nothing.
        // Regions are tested in a fixed order and the first hit wins. So an essay bean tapped
        // outside the copy, share, favorite and more regions always opens the essay and never
        // reaches the poster or title checks below.
        if (item instanceof BaseFeedsBean && holder instanceof BaseFeedsCell.ViewHolder) {
           final BaseFeedsBean feeds = (BaseFeedsBean) item;
           final BaseFeedsCell.ViewHolder viewHolder = (BaseFeedsCell.ViewHolder) holder;
           if (ObjectStore.getByType(ClickGuard.class).isPointInView(viewHolder.copy,x,y)) {
               // For an essay, the copy region opens the essay screen instead of copying text.
               if (feeds instanceof FeedsEssayBean) {
                   EssayActivity.start(this, 0, (FeedsEssayBean) feeds, position);
               } else {
                   FeedActions.copyFeedContent(getContext(), feeds);
               }
           } else if (ObjectStore.getByType(ClickGuard.class).isPointInView(viewHolder.share,x,y)) {
                new ShareFeedsDialogFragment(getFeedsType(), getFeedsExtra())
                        .setActionCallback(code -> handleShareAction(adapter, position, code))
                        .showFor(getChildFragmentManager(), feeds);
           } else if (ObjectStore.getByType(ClickGuard.class).isPointInView(viewHolder.favor,x,y)) {
                // Beans with tid -999 are refused with a notice before any state changes.
                if (feeds.getTid() == -999) {
                    ToastUtils.showNotice("本地历史收藏,禁止操作");
                    return;
                }
               boolean hasFavor = feeds.isFavor();
               // Removing a favorite shows at once, while adding one waits for the toggle result;
               // onFavorResult puts the mark back if the removal fails.
               if (hasFavor) {
                    // 先进行取消,其他失败才恢复
                    feeds.setFavor(false);
                    viewHolder.setFavorStatus(false);
               }
               // Uses the activity when attached, otherwise the context, and asks for the opposite
               // of the state read before the optimistic change.
               FavorManager.toggleFavor(getActivity()==null?getContext():getActivity(), feeds, !hasFavor, success -> onFavorResult(hasFavor, feeds, viewHolder, success));
           } else if (ObjectStore.getByType(ClickGuard.class).isPointInView(viewHolder.itemView.findViewById(R.id.more),x,y)) {
              // The menu is hosted by the activity's fragment manager when attached, otherwise by
              // this fragment's child manager.
              FeedsUtils.showMoreMenu(itemView.getContext(), getActivity()==null? getChildFragmentManager() : getActivity().getSupportFragmentManager(), feeds, adapter, position);
           } else if (feeds instanceof FeedsEssayBean) {
               EssayActivity.start(this, 0, (FeedsEssayBean) feeds, position);
           } else if (holder instanceof FeedsSaidCell.ViewHolder && ObjectStore.getByType(ClickGuard.class).isPointInView(((FeedsSaidCell.ViewHolder) holder).poster,x,y)) {
               DrawingPagerActivity.start(getContext(), feeds.getTitle(), feeds.getIcon());
           } else if (feeds instanceof FeedsSaidBean && ObjectStore.getByType(ClickGuard.class).isPointInView(viewHolder.title,x,y)){
               new ShareFeedsDialogFragment(getFeedsType(), getFeedsExtra())
                       .setActionCallback(code -> handleSaidShareAction(adapter, position, code))
                       .showFor(getChildFragmentManager(), feeds);
           }
        }
    }

    // 分享点击触发回调
    private static void handleShareAction(GodCellRecyclerAdapter adapter, int position, String code) {
        // Code action_favor redraws the row and action_delete removes it from the adapter; any
        // other code is ignored.
        if ("action_favor".equals(code)) {
            adapter.notifyItemChanged(position);
        } else if ("action_delete".equals(code)) {
            adapter.removeItem(position, true);
        }
    }

    // 执行操作失败做回退处理
    private static void onFavorResult(boolean hasFavor, BaseFeedsBean feeds, BaseFeedsCell.ViewHolder viewHolder, Boolean success) {
        // Worked cases: hasFavor true with a failure puts the mark back; hasFavor false with a
        // success sets it; true with a success keeps the optimistic false; false with a failure
        // leaves it unset.
        if (hasFavor && !success) {
            feeds.setFavor(true);
            viewHolder.setFavorStatus(true);
        } else if (!hasFavor && success) {
            feeds.setFavor(true);
            viewHolder.setFavorStatus(true);
        }
    }

    private static void handleSaidShareAction(GodCellRecyclerAdapter adapter, int position, String code) {
        // Same handling as handleShareAction, used for share dialogs opened from a said item's
        // title.
        if ("action_favor".equals(code)) {
            adapter.notifyItemChanged(position);
        } else if ("action_delete".equals(code)) {
            adapter.removeItem(position, true);
        }
    }
}
