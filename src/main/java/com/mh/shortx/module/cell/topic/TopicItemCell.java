/*
 * Binds a TopicItemBean to a row showing an avatar, a name and a secondary line. The secondary
 * line uses the item's own text when present. Otherwise it falls back to a formatted count with a
 * fixed suffix. The code matches the subject item cell except for the suffix used in the count
 * branch.
 */
package com.mh.shortx.module.cell.topic;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.topic.TopicItemBean;

import app.feeds.FeedsUtils;

public class TopicItemCell extends ItemCell<TopicItemBean, TopicItemCell.ViewHolder> {

    public TopicItemCell() {
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(ViewHolder.inflate(parent, R.layout.cell_item_topic_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, TopicItemBean item, int position) {
        holder.avatar.setImageURI(item.getAvatar());
        // A null name is displayed as "null" because of the `+ ""`.
        holder.name.setText(item.getName() + "");
        // Both null and empty text take the count branch.
        if (TextUtils.isEmpty(item.getText())) {
            // With fans_count 11 or more, the fans count is formatted and shown. At 10 or below,
            // getCount() is shown with its own suffix instead.
            holder.other.setText(item.getFans_count() > 10 ?
                    FeedsUtils.formatCountWan(item.getFans_count()) + "\u540d\u7528\u6237\u53c2\u4e0e\u8ba8\u8bba" :
                    FeedsUtils.formatCountWan(item.getCount()) + "\u6761\u8bdd\u9898\u8ba8\u8bba");
        } else {
            holder.other.setText(item.getText());
        }
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        /**
         * Package-private so the enclosing cell can set them directly.
         */
        SimpleDraweeView avatar;
        TextView name, other;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            other = itemView.findViewById(R.id.other);
        }
    }

}
