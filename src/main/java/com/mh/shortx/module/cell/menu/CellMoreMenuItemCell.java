/*
 * A list cell for a menu row with an icon, a bold title and a description. The holder looks up the
 * three views once when it is inflated. Each bind then fills them from the menu bean, skipping any
 * field the bean leaves empty.
 */
package com.mh.shortx.module.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.menu.CellMoreItemMenuBean;

public class CellMoreMenuItemCell extends ItemCell<CellMoreItemMenuBean, CellMoreMenuItemCell.ViewHolder> {


    @Override
    public void onBindViewHolder(ViewHolder holder, CellMoreItemMenuBean data, int position) {
        // A resource id of 0 means no icon; the call is skipped and the image view keeps whatever
        // it showed before.
        if(data.getResIcon()!=0){
            holder.icon.setImageResource(data.getResIcon());
        }
        // A null title or description likewise leaves the view's current text in place.
        if(data.getText()!=null){
            holder.text.setText(data.getText());
        }
        if(data.getDesc()!=null){
            holder.desc.setText(data.getDesc());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.drawing_cell_item_more_menu_view));
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        ImageView icon;
        TextView text;
        TextView desc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
            desc = itemView.findViewById(R.id.desc);
            // Fake bold makes the paint draw the title thicker without needing a bold typeface,
            // and it is set once per holder, not on every bind.
            text.getPaint().setFakeBoldText(true);
        }

        /**
         * Returns true for every holder, so this row is always flagged as spanning the full width.
         */
        @Override
        public boolean isSpanFull() {
            return true;
        }
    }
}
