/*
 * Starts a feed video playing when a list stops scrolling. When a RecyclerView with a
 * LinearLayoutManager goes idle and the auto-play setting is on, autoPlayVisibleVideo picks a
 * holder. If the first fully visible item is a media item cell, it stops the player instead.
 * Otherwise it tries the first fully visible position, then the last fully visible one, then the
 * last partly visible one if enough of it shows. getInstance creates one shared listener on its
 * first call, using the 300dp default threshold.
 */
package com.mh.shortx.module.video;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mh.shortx.App;
import com.mh.shortx.module.cell.common.MediaItemCell;
import com.mh.shortx.module.cell.feed.FeedsVideoCell;

import app.util.AppUtils;

import player.MainManager;

public class VideoAutoPlayScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Shared instance, created lazily by getInstance.
     */
    public static VideoAutoPlayScrollListener instance;
    /**
     * Height in pixels of the last partly visible item that must show above the list's bottom edge
     * before that item may play.
     */
    public final int scrollThreshold;

    public static VideoAutoPlayScrollListener getInstance() {
        if (instance == null) {
            instance = new VideoAutoPlayScrollListener();
        }
        return instance;
    }

    public VideoAutoPlayScrollListener() {
        // The 300dp default is turned into pixels, so the threshold is the same physical height on
        // any screen density.
        this(AppUtils.dpToPx(300.0F));
    }

    public VideoAutoPlayScrollListener(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // 当 RecyclerView 停止滚动时，检查是否有视频可播放
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView != null && App.getInstance().getSettings().isAutoPlayVideo()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Other layout managers are ignored, because the find*Position calls used below belong
            // to LinearLayoutManager.
            if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                autoPlayVisibleVideo(recyclerView, linearLayoutManager);
            }
        }
    }

    /**
     * Returns null for negative positions (NO_POSITION is -1 when nothing qualifies), for
     * positions not laid out right now, and for holders of any other type.
     */
    public final FeedsVideoCell.VideoViewHolder findVideoHolder(RecyclerView recyclerView, int position) {
        if (position < 0) return null;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        return holder != null && holder instanceof FeedsVideoCell.VideoViewHolder ? (FeedsVideoCell.VideoViewHolder) holder : null;
    }

    /**
     * True only when the holder at this position is laid out and is a media item cell; negative
     * positions give false.
     */
    public final boolean isMediaItemAt(RecyclerView recyclerView, int position) {
        if (position < 0) return false;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        return holder != null && holder instanceof MediaItemCell.ViewHolder;
    }

    public final void autoPlayVisibleVideo(RecyclerView recyclerView, LinearLayoutManager manager) {
        // 第一个完整可见位置是图片类型时，直接停止视频播放
        if (isMediaItemAt(recyclerView, manager.findFirstCompletelyVisibleItemPosition())) {
            MainManager.getInstance().stop();
            return;
        }
        FeedsVideoCell.VideoViewHolder videoHolder;
        videoHolder = findVideoHolder(recyclerView, manager.findFirstCompletelyVisibleItemPosition());
        if (videoHolder == null) {
            // Falls back to the bottom-most fully visible item when the top one is not a video.
            videoHolder = findVideoHolder(recyclerView, manager.findLastCompletelyVisibleItemPosition());
        }
        if (videoHolder == null) {
            // 尝试获取最后一个可见位置的视频，露出部分不足阈值时不播放
            videoHolder = findVideoHolder(recyclerView, manager.findLastVisibleItemPosition());
            if (videoHolder != null) {
                // Example: a 1920px-tall list with the item's top at 1700px shows 220px of it;
                // with a 900px threshold (300dp at density 3) the item is skipped.
                if (recyclerView.getMeasuredHeight() - videoHolder.itemView.getTop() < scrollThreshold) {
                    videoHolder = null;
                }
            }
        }
        // 自动播放找到的视频
        if (videoHolder != null && !videoHolder.isPlay()) {
            videoHolder.play();
        }
    }
}
