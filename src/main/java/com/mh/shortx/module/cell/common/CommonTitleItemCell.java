/*
 * Renders a section header with a title and an optional "more" link. The holder puts the icon font
 * on the link once and routes its clicks to one shared URL dispatcher. Bind stores the target url
 * in the link's R.id.url tag, shows or hides the link depending on whether a url exists, and sets
 * the row's top margin from the bean's spacing.
 */
package com.mh.shortx.module.cell.common;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.CommonTitleBean;

import app.font.FontCache;

import app.command.UrlCommandDispatcher;

import app.util.AppUtils;

public class CommonTitleItemCell extends ItemCell<CommonTitleBean, CommonTitleItemCell.ViewHolder> {
    public static class ViewHolder extends ItemCell.ViewHolder {
        TextView title;
        TextView more;
        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            more = itemView.findViewById(R.id.more);
            // The icon font is set here, once per holder, so the arrow string appended in bind
            // draws as an icon.
            FontCache.getInstance().setTypeface(more,"iconfont");
            // The same click handler instance serves every holder. Bind sets the url it reads
            // through the R.id.url tag.
            more.setOnClickListener(UrlCommandDispatcher.getInstance());
        }
    }
    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CommonTitleItemCell.ViewHolder(CommonTitleItemCell.ViewHolder.inflate(parent,R.layout.cell_item_common_title_view));
    }
    @Override
    public void onBindViewHolder(CommonTitleItemCell.ViewHolder holder, CommonTitleBean data, int position) {
        // String concatenation turns a null title into the text "null" instead of throwing.
        holder.title.setText(""+data.getTitle());
        if(!TextUtils.isEmpty(data.getUrl())){
            holder.more.setTag(R.id.url,data.getUrl());
            holder.more.setVisibility(View.VISIBLE);
            // For a more text of "全部" the link reads "全部 " followed by the arrow. An empty more
            // text leaves just a space and the arrow.
            holder.more.setText((!TextUtils.isEmpty(data.getMore())?data.getMore():"")+" "+ holder.more.getResources().getString(R.string.icon_arrow));
        }else{
            holder.more.setVisibility(View.GONE);
        }
        // The cast assumes the parent supplies margin layout params. Spacing is given in dp and
        // converted to pixels, and zero or negative spacing yields 0. The margin is written on
        // every bind so a recycled row never keeps another row's margin.
        ViewGroup.MarginLayoutParams param  = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        param.topMargin = data.getSpace()>0?AppUtils.dpToPx(data.getSpace()):0;
        // The params are set again so the view is laid out with the changed margin.
        holder.itemView.setLayoutParams(param);
    }
}
