/*
 * Renders a tip row made of an optional icon and a line of text taken from a CommonTipBean, using
 * the list framework's create-then-bind cycle.
 */
package com.mh.shortx.module.cell.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.CommonTipBean;

public class CommonTipItemCell extends ItemCell<CommonTipBean, CommonTipItemCell.ViewHolder> {
    public static class ViewHolder extends ItemCell.ViewHolder {
        ImageView icon;
        TextView text;
        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
        }
    }
    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CommonTipItemCell.ViewHolder(CommonTipItemCell.ViewHolder.inflate(parent,R.layout.cell_item_common_tip_view));
    }
    @Override
    public void onBindViewHolder(CommonTipItemCell.ViewHolder holder, CommonTipBean data, int position) {
        // Resource ids are positive, so zero or a negative value means there is no icon. Because
        // holders are reused, both branches must set the visibility, and GONE frees the icon's
        // space instead of leaving a blank slot.
        if(data.getRes() > 0){
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(data.getRes());
        }else{
            holder.icon.setVisibility(View.GONE);
        }
        // Null text is shown as an empty line.
        holder.text.setText(data.getText() !=null?data.getText():"");
    }
}
