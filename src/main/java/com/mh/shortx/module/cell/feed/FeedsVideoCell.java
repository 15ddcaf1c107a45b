/*
 * Shows video beans: the base fields plus a cover image, an optional blurred copy of the cover,
 * and a rounded frame sized by the video ratio. Every holder this cell creates is a
 * VideoViewHolder. The plain ViewHolder's play only shows a hint. Tapping the container attaches
 * the shared MainManager player to it, starts playback and hides the start icon. A hierarchy
 * listener restores tap-to-play when the player view is removed. Detaching releases the player
 * only if this container holds it.
 */
package com.mh.shortx.module.cell.feed;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.mh.shortx.R;
import com.mh.shortx.common.widget.RoundedContainerLayout;
import com.mh.shortx.module.bean.feeds.FeedsVideoBean;

import com.facebook.drawee.drawable.ScalingUtils;

import app.feeds.FeedsUtils;
import app.feeds.ToastUtils;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;

import player.MainManager;

import com.facebook.drawee.interfaces.DraweeController;

public class FeedsVideoCell extends BaseFeedsCell<FeedsVideoBean, FeedsVideoCell.ViewHolder> {
    public static class ViewHolder extends BaseFeedsCell.ViewHolder {
        /**
         * Set by bindVideoData on every bind and read by play.
         */
        FeedsVideoBean videoData;
        RoundedContainerLayout roundScaleLayout;
        SimpleDraweeView cover;
        SimpleDraweeView cover_blur;

        public ViewHolder(View view) {
            super(view);
            copy.setText(share.getResources().getString(R.string.icon_feeds_copy) + " 复制标题");
            roundScaleLayout = view.findViewById(R.id.roundScaleLayout);
            cover = view.findViewById(R.id.cover);
            cover_blur = view.findViewById(R.id.cover_blur);
            // FIT_CENTER keeps the whole cover visible without cropping.
            cover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }

        public void bindVideoData(FeedsVideoBean video) {
            this.videoData = video;
        }

        /**
         * Fallback for holders without a player container. isPlay stays false.
         */
        public void play() {
            ToastUtils.showHint("当前系统版本过低，不支持该视频播放");
        }

        public boolean isPlay() {
            return false;
        }
    }

    public static class VideoViewHolder extends ViewHolder implements
            View.OnClickListener, ViewGroup.OnHierarchyChangeListener {

        FrameLayout videoContainer;
        ImageView videoStartPlay;

        public VideoViewHolder(View view) {
            super(view);
            videoContainer = view.findViewById(R.id.videoContainer);
            videoStartPlay = view.findViewById(R.id.videoStartPlay);
            // Tapping starts play. play removes this listener while the video runs, and
            // onChildViewRemoved puts it back.
            videoContainer.setOnClickListener(this);
        }

        @Override
        public void bindVideoData(FeedsVideoBean video) {
            super.bindVideoData(video);
            // Clears any player view left from an earlier bind. If playback was running, that
            // removal fires onChildViewRemoved and restores the start icon.
            videoContainer.removeAllViews();
        }

        @Override
        public void detached() {
            // Releases the shared player only when it sits in this container, so detaching an idle
            // holder leaves playback elsewhere alone.
            if (videoContainer.getChildCount() > 0) {
                MainManager.getInstance().release();
            }
            videoContainer.removeAllViews();
            super.detached();
        }

        @Override
        public boolean isPlay() {
            // Playing is judged only by the container having a child view.
            return null != videoContainer && videoContainer.getChildCount() > 0;
        }

        @Override
        public void onChildViewAdded(View parent, View child) {

        }

        /**
         * Runs when the player view leaves the container for any reason. It restores the click,
         * stops listening, and shows the start icon again.
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            videoContainer.setOnClickListener(this);
            videoContainer.setOnHierarchyChangeListener(null);
            videoStartPlay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            play();
        }

        @Override
        public void play() {
            // Empty params show a message and attach nothing, so the start icon and click stay as
            // they were.
            if (TextUtils.isEmpty(videoData.getParams())) {
                ToastUtils.showMessage("无效的视频参数！");
                return;
            }
            MainManager.getInstance().attachTo(videoContainer, true);
            MainManager.getInstance().play(videoData);
            // The listener is installed only while playing, so removal of the player view is what
            // returns the holder to its idle state.
            videoContainer.setOnHierarchyChangeListener(this);
            videoContainer.setOnClickListener(null);
            videoStartPlay.setVisibility(View.GONE);
        }

    }

    /**
     * Works with either holder type. The ratio drives both the choice of blur and the frame shape.
     */
    public void bindCommoneVideoData(ViewHolder holder, FeedsVideoBean data) {
        holder.bindVideoData(data);
        float ratio = data.getVideoRatio();
        if (!TextUtils.isEmpty(data.getIcon())) {
            // A blurred backdrop fills the cell when the size is unknown or the video is not wider than it is tall
            if (data.getW() < 1 || data.getH() < 1 || ratio < 1.01) {
                holder.cover_blur.setVisibility(View.VISIBLE);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(FeedsUtils.getImageUrl(data.getIcon(), (byte) 1))).setPostprocessor(new IterativeBoxBlurPostProcessor(6, 16)).build();
                // Passing the old controller lets Fresco reuse it when a recycled holder is
                // rebound.
                final DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(holder.cover_blur.getController()).setImageRequest(request).build();
                holder.cover_blur.setController(controller);
            } else {
                holder.cover_blur.setVisibility(View.GONE);
                // Clears the hidden blur so a recycled holder shows no stale image if it is made
                // visible again.
                holder.cover_blur.setImageURI((Uri) null);
            }
            holder.cover.setImageURI(FeedsUtils.getImageUrl(data.getIcon(), (byte) 3));
        } else {
            holder.cover.setImageURI((Uri) null);
            holder.cover_blur.setImageURI((Uri) null);
        }
        // The frame is never narrower than square, even for tall videos.
        holder.roundScaleLayout.setRatio(Math.max(1, ratio));
    }

    @Override
    public ViewHolder getFeedsViewHolder(ViewGroup container) {
        return new VideoViewHolder(ItemCell.ViewHolder.inflate(container, R.layout.cell_item_feeds_video));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, FeedsVideoBean data, int position) {
        super.onBindViewHolder(holder, data, position);
        // The base bind runs first, then the cover, blur and frame are set from the same bean.
        bindCommoneVideoData(holder, data);
    }
}
