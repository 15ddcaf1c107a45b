/*
 * Shows an ImageBean as a single image view created by the application's ImageLoader. The bean's
 * url is stored on the view as a tag, and UrlCommandDispatcher is set as the click listener when
 * the holder is built.
 */
package cn.quavatro.core.component.cell;

import android.view.ViewGroup;
import android.widget.ImageView;

import app.imageloader.ImageLoader;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import app.command.UrlCommandDispatcher;

/**
 * 图片cell
 */
public class ImageItemCell extends ItemCell<ImageBean, ImageItemCell.ViewHolder> {

    /**
     * Fetched once, when the cell is constructed, and shared by every holder the cell creates.
     */
    public final ImageLoader imageLoader = BaseApplication.getInstance().getStorage();

    /**
     * Placeholder passed to loadRounded for new views; -1 unless changed before holders are
     * created.
     */
    public int placeholderRes = -1;

    @Override
    public void onBindViewHolder(ViewHolder holder, ImageBean data, int position) {
        // The url is set as the R.id.url tag before loading, so a recycled view never keeps the
        // previous item's url.
        ViewHolder.getImageView(holder).setTag(R.id.url, data.getUrl());
        imageLoader.loadUri(ViewHolder.getImageView(holder), data.getIconUri(), data.getAspectRatio(), data.isGif());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageView imageView = imageLoader.loadRounded(parent, -1, -2, -1.0F, placeholderRes);
        // Replaces whatever layout the loader gave the view with full width and wrap-content
        // height.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(imageView);
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        public ImageView imageView;

        public ViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
            imageView.setOnClickListener(UrlCommandDispatcher.getInstance());
        }

        public static ImageView getImageView(ViewHolder holder) {
            return holder.imageView;
        }
    }
}
