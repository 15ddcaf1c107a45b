/*
 * Shows each banner item as a rounded image inside an inflated container. The image is built once
 * per holder and filled per item in bindView. The item's URL is stored on the image as a tag, and
 * the image's click listener is the shared UrlCommandDispatcher instance.
 */
package cn.quavatro.core.widget.loopview.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.imageloader.LoaderProvider;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.bean.banner.BannerItemBean;
import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

import app.command.UrlCommandDispatcher;

import app.util.AppUtils;

public class BannerPagerAdapter extends LoopPagerAdapter<BannerItemBean, BannerPagerAdapter.BannerViewHolder> implements LoaderProvider {
    /**
     * Width-to-height ratio passed both to the loader that creates each image and to the one that
     * loads each URI.
     */
    public float aspectRatio = 2.1F;
    public int itemSpacing = AppUtils.dpToPx(8);

    @Override
    public void bindView(BannerViewHolder holder, BannerItemBean item, int position) {
        // Set on every bind, so a reused holder carries the URL of the item it now shows.
        holder.imageView.setTag(R.id.url, item.getUrl());
        BaseApplication.getInstance().getStorage().loadUri(holder.imageView, item.getIconUri(), aspectRatio, item.isGif());
    }

    @Override
    public BannerViewHolder createHolder(LayoutInflater inflater, ViewGroup container, String flag) {
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT.
        ImageView imageView  = this.getImageLoader().loadRounded(container, -1, -2, aspectRatio, itemSpacing);
        return new BannerViewHolder((ViewGroup)inflater.inflate(R.layout.view_pager_banner_item,container,false), imageView);
    }

    public static class BannerViewHolder extends CachePagerAdapter.CacheHolder {
        public ImageView imageView;

        public BannerViewHolder(ViewGroup itemView, ImageView imageView) {
            super(itemView);
            this.imageView = imageView;
            this.imageView.setOnClickListener(UrlCommandDispatcher.getInstance());

            // The image fills the container's width, and its height wraps its content.
            itemView.addView(this.imageView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

}
