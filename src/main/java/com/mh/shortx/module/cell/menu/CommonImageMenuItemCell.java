/*
 * A list cell for a menu entry shown as an image inside a rounded, colored tile, with a text
 * label. Each cell instance carries one corner radius (12 dp unless given), which is set on the
 * tile when a holder is made. Each bind then applies the bean's background color, picks a border
 * from it, and sets the image and label.
 */
package com.mh.shortx.module.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.menu.CommonImageMenuBean;
import com.mh.shortx.module.drawing.widget.RoundImageView;

import app.util.AppUtils;

public class CommonImageMenuItemCell extends ItemCell<CommonImageMenuBean, CommonImageMenuItemCell.ViewHolder> {

    /**
     * The corner radius in pixels handed to each new holder; changing it later does not affect
     * holders already created.
     */
    private float mRadius;

    public CommonImageMenuItemCell() {
        this(AppUtils.dpToPx(12.0F));
    }

    public CommonImageMenuItemCell(float radius) {
        mRadius = radius;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, CommonImageMenuBean data, int position) {
        holder.icon.getHolder().setBackgroundColor(data.getBackground());
        // As signed ints, -1 (opaque white) is above -986896 and gets the gray 0xFFDDDDDD border,
        // while -16777216 (opaque black) is below and gets border color 0.
        if(data.getBackground()>-986896||data.getBackground()==0){
            holder.icon.getHolder().setBorderColor(0xFFDDDDDD);
        }else{
            holder.icon.getHolder().setBorderColor(0);
        }
        // An id of 0 skips the image or label call, leaving the view as it was.
        if(data.getIcon()!=0){
            holder.icon.setImageResource(data.getIcon());
        }
        if(data.getText()!=0){
            holder.text.setText(data.getText());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.drawing_cell_item_common_image_menu_icon_view),mRadius);
    }


    public static class ViewHolder extends ItemCell.ViewHolder{

        RoundImageView icon;
        TextView text;

        public ViewHolder(@NonNull View view,float radius) {
            super(view);
            this.icon = view.findViewById(R.id.icon);
            this.text = view.findViewById(R.id.text);
            // The tile radius is fixed at holder creation; binds never change it.
            this.icon.getHolder().setRadius(radius);
        }
    }

}
