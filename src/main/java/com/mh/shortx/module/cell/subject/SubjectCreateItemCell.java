/*
 * Binds a SubjectCreateItemBean to a row whose tip line shows the item's name in bold black
 * between two fixed strings, beside a button labelled with fixed text and an icon-font arrow. The
 * view holder finds both TextViews and sets the button's font and label once, when it is created.
 * Binding then rewrites only the tip text.
 */
package com.mh.shortx.module.cell.subject;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.subject.SubjectCreateItemBean;

import com.mh.shortx.common.span.SpanTextBuilder;

import app.font.FontCache;

public class SubjectCreateItemCell extends ItemCell<SubjectCreateItemBean, SubjectCreateItemCell.ViewHolder> {

    public SubjectCreateItemCell() {
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(ViewHolder.inflate(parent, R.layout.cell_item_topic_create_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, SubjectCreateItemBean item, int position) {
        // `getName() + ""` turns a null name into the text "null" instead of passing null. The
        // bold and black spans cover only the name segment, so the fixed text around it keeps the
        // TextView's default style.
        ViewHolder.getTip(holder).setText(new SpanTextBuilder("\u6ca1\u6709\u627e\u5230 \"")
                .appendStyled(item.getName() + "", new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(Color.BLACK))
                .append("\" \u8fd9\u4e2a\u4e13\u9898"));
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        /**
         * btn is filled in only by the constructor and never on bind, so every row shows the same
         * button label.
         */
        private TextView tip, btn;

        public ViewHolder(View itemView) {
            super(itemView);
            tip = itemView.findViewById(R.id.tip);
            btn = itemView.findViewById(R.id.btn);
            // The iconfont typeface lets the glyph from R.string.icon_arrow draw as an icon. The
            // fixed text in front of it is drawn in that same typeface.
            FontCache.getInstance().setTypeface(btn, "iconfont");
            btn.setText("\u7acb\u5373\u521b\u5efa " + btn.getResources().getString(R.string.icon_arrow));
        }

        /**
         * onBindViewHolder uses this accessor to reach the only view that changes per item.
         */
        public static TextView getTip(ViewHolder holder) {
            return holder.tip;
        }
    }
}
