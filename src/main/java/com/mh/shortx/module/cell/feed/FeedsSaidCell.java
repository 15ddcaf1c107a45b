/*
 * Shows said beans: the base fields, a poster view whose visibility follows the app config, and
 * the first entry of the bean's icon list. That icon sits in a container whose shape follows the
 * icon's own size. Each bind stores a URL for the icon in its tag under R.id.icon, or null when
 * the container is hidden. Clicks on the icon go to the one shared ViewActionListener instance.
 */
package com.mh.shortx.module.cell.feed;

import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.Icon;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;

import app.feeds.FeedsUtils;

import app.feed.ViewActionListener;

public class FeedsSaidCell extends BaseFeedsCell<FeedsSaidBean, FeedsSaidCell.ViewHolder> {

    public static class ViewHolder extends BaseFeedsCell.ViewHolder {
        public View poster;
        ViewGroup icon_container;
        SimpleDraweeView icon;

        public ViewHolder(View rootView) {
            super(rootView);
            poster = rootView.findViewById(R.id.poster);
            // Made visible at creation. Each bind then sets visibility again from the config.
            poster.setVisibility(View.VISIBLE);
            icon_container = rootView.findViewById(R.id.id_icon_container);
            icon = rootView.findViewById(R.id.icon);
            // Every holder's icon shares one listener, so the per-item tag set in bind is what
            // separates clicks.
            icon.setOnClickListener(ViewActionListener.getInstance());
        }
    }

    @Override
    public FeedsSaidCell.ViewHolder getFeedsViewHolder(ViewGroup container) {
        return new FeedsSaidCell.ViewHolder(ItemCell.ViewHolder.inflate(container, R.layout.cell_item_feeds_said));
    }

    @Override
    public void onBindViewHolder(FeedsSaidCell.ViewHolder holder, FeedsSaidBean data, int position) {
        super.onBindViewHolder(holder, data, position);
        holder.poster.setVisibility(App.getInstance().getConfig().isShowFastCard() ? View.VISIBLE : View.GONE);
        Icon icon;
        // A null or empty list leaves icon null, which takes the hidden branch below.
        if (null == data.getIcons() || data.getIcons().size() <= 0) {
            icon = null;
        } else {
            icon = data.getIcons().get(0);
        }

        if (null != icon && icon.isValid()) {
            // The tag URL is built with a different size argument from the image actually
            // displayed.
            holder.icon.setTag(R.id.icon, FeedsUtils.getImageUrl(icon.getUrl(), (byte) 4));
            holder.icon_container.setVisibility(View.VISIBLE);
            // For example, w 800 and h 400 give 2. w 300 and h 600 give 0.5, clamped up to 1. w
            // 1000 and h 100 give 10, clamped down to 4.
            if (icon.getW() > 0 && icon.getH() > 0) {
                // Aspect ratio clamped between 1 and 4
                holder.icon.setAspectRatio(Math.min(4.0F, Math.max((icon.getW() * 1.0F) / icon.getH(), 1.0F)));
                holder.icon.setImageURI(FeedsUtils.getImageUrl(icon.getUrl(), (byte) 3));
            } else {
                // Without a usable size, a 2:1 shape is used.
                holder.icon.setAspectRatio(2.0F);
                holder.icon.setImageURI(FeedsUtils.getImageUrl(icon.getUrl(), (byte) 3));
            }
        } else {
            // Clearing the tag stops a recycled holder from keeping the previous item's URL.
            holder.icon.setTag(R.id.icon, null);
            holder.icon_container.setVisibility(View.GONE);
        }
    }
}
