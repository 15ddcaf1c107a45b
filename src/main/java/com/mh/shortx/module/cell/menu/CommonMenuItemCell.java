/*
 * A plain list cell for a menu entry with an icon image and a text label, both given as resource
 * ids by the bean. The holder finds the two views once at creation, and binding only sets them.
 */
package com.mh.shortx.module.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.menu.CommonMenuBean;

public class CommonMenuItemCell extends ItemCell<CommonMenuBean, CommonMenuItemCell.ViewHolder> {

    @Override
    public void onBindViewHolder(ViewHolder holder, CommonMenuBean data, int position) {
        // An id of 0 means unset: the call is skipped and the view keeps what it last showed.
        if(data.getIcon()!=0){
            holder.icon.setImageResource(data.getIcon());
        }
        // The label is a string resource id, not literal text, so 0 is the only value that skips
        // it.
        if(data.getText()!=0){
            holder.text.setText(data.getText());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.drawing_cell_item_common_menu_icon_view));
    }


    public static class ViewHolder extends ItemCell.ViewHolder{

        ImageView icon;
        TextView text;

        public ViewHolder(@NonNull View view) {
            super(view);
            this.icon = view.findViewById(R.id.icon);
            this.text = view.findViewById(R.id.text);
        }
    }
}
