/*
 * A list cell for a menu entry drawn as a glyph on a rounded, colored tile, with a label below it.
 * Each cell instance has one corner radius (12 dp unless given), applied to the tile once when
 * each holder is created. Each bind then sets the tile's background, border, text color, glyph and
 * label from the bean.
 */
package com.mh.shortx.module.cell.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.menu.CommonFontMenuBean;
import com.mh.shortx.module.drawing.widget.RoundFontTextView;

import app.util.AppUtils;

public class CommonFontMenuItemCell extends ItemCell<CommonFontMenuBean, CommonFontMenuItemCell.ViewHolder> {

    /**
     * The corner radius in pixels, passed to every holder this cell creates.
     */
    private float mRadius;

    public CommonFontMenuItemCell() {
        this(AppUtils.dpToPx(12.0F));
    }

    public CommonFontMenuItemCell(float radius) {
        mRadius = radius;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, CommonFontMenuBean data, int position) {
        holder.icon.getHolder().setBackgroundColor(data.getBackground());
        // Colors are compared as signed ints. Opaque white (0xFFFFFFFF, -1) is above -986896 and
        // gets the 0xFFDDDDDD border. Opaque black (0xFF000000, -16777216) is below it and gets
        // border color 0.
        if(data.getBackground()>-986896||data.getBackground()==0){
            holder.icon.getHolder().setBorderColor(0xFFDDDDDD);
        }else{
            holder.icon.getHolder().setBorderColor(0);
        }
        holder.icon.setTextColor(data.getColor());
        // Zero glyph or label ids skip their setter, so those views keep their previous content.
        if(data.getIcon()!=0){
            holder.icon.setText(data.getIcon());
        }
        if(data.getText()!=0){
            holder.text.setText(data.getText());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.drawing_cell_item_common_font_menu_icon_view),mRadius);
    }


    public static class ViewHolder extends ItemCell.ViewHolder{

        RoundFontTextView icon;
        TextView text;

        public ViewHolder(@NonNull View view,float radius) {
            super(view);
            this.icon = view.findViewById(R.id.icon);
            this.text = view.findViewById(R.id.text);
            // The radius is set here once per holder rather than on each bind.
            this.icon.getHolder().setRadius(radius);
        }
    }
}
