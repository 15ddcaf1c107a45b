/*
 * Shows essay beans: it reuses the base binding and adds a cover image with a fixed 16:9 shape. It
 * relabels the three actions with article wording. Because the base detach check skips
 * FeedsEssayBean, essays are never written to history.
 */
package com.mh.shortx.module.cell.feed;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.feeds.FeedsEssayBean;

import com.mh.shortx.common.span.SpanTextBuilder;

import app.feeds.FeedsUtils;

public class FeedsEssayCell extends BaseFeedsCell<FeedsEssayBean, FeedsEssayCell.ViewHolder> {
    public static class ViewHolder extends BaseFeedsCell.ViewHolder {
        SimpleDraweeView icon;

        public ViewHolder(View rootView) {
            super(rootView);
            icon = rootView.findViewById(R.id.icon);
            // The ratio is width over height, 16/9, so a cover 320 wide is drawn 180 tall.
            icon.setAspectRatio(1.7777778F);
            // These labels overwrite the ones the base constructor just set. The copy action shows
            // the preview icon with a view label.
            share.setText(share.getResources().getString(R.string.icon_feeds_share) + " 分享文章");
            copy.setText(share.getResources().getString(R.string.icon_feeds_prev) + " 查看文章");
            favor.setText(share.getResources().getString(R.string.icon_feeds_favor) + " 收藏文章");
        }

        /**
         * The favored state matches the base. Only the unfavored label uses article wording, so it
         * agrees with the constructor's text.
         */
        @Override
        public void setFavorStatus(boolean favored) {
            if (null != favor) {
                if (favored) {
                    favor.setText(new SpanTextBuilder(favor.getResources().getString(R.string.icon_feeds_favor_seleced), new ForegroundColorSpan(Color.RED)).append(" 取消收藏"));
                } else {
                    favor.setText(favor.getResources().getString(R.string.icon_feeds_favor) + " 收藏文章");
                }
            }
        }
    }

    @Override
    public FeedsEssayCell.ViewHolder getFeedsViewHolder(ViewGroup container) {
        // Inflates the same layout as FeedsSaidCell, so that layout must also provide the icon
        // view.
        return new FeedsEssayCell.ViewHolder(ItemCell.ViewHolder.inflate(container, R.layout.cell_item_feeds_said));
    }

    @Override
    public void onBindViewHolder(FeedsEssayCell.ViewHolder holder, FeedsEssayBean data, int position) {
        // The base bind runs first, so the timer and data chain are set up before the cover is
        // loaded.
        super.onBindViewHolder(holder, data, position);
        holder.icon.setImageURI(FeedsUtils.getImageUrl(data.getIcon(), (byte) 3));
    }
}
