/*
 * Shows poster thumbnails from a list of PosterBean. Each cell gets a cover image from the bean's
 * URL, an aspect ratio from its ratio field, a VIP badge, and a favorite icon. The favorite state
 * is read from the local cache database for the current user's uid at bind time.
 */
package com.mh.shortx.module.drawing.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.bean.PosterBean;

import app.user.UserManager;

import app.local.db.CacheDatabase;

public class PosterDataRecyclerAdapter extends SimpleRecyclerAdapter<PosterBean, PosterDataRecyclerAdapter.ViewHolder> {


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PosterBean bean=getItem(position);
        // A null item returns early, so the holder keeps whatever it showed before.
        if(bean==null){
            return;
        }
        // The ratio is in hundredths and clamped to 0.26–2.6; for example, 20 becomes 0.26, 150
        // becomes 1.5 and 300 becomes 2.6.
        ViewHolder.getCover(holder).setAspectRatio(Math.min(Math.max(0.26f,bean.getRatio()/100.0f),2.6f));
        // An empty cover passes a null URI, which clears the image instead of parsing an empty
        // string.
        ViewHolder.getCover(holder).setImageURI(TextUtils.isEmpty(bean.getCover())?null: Uri.parse(bean.getCover()));
        ViewHolder.getVipView(holder).setVisibility(bean.isVip()?View.VISIBLE:View.GONE);
        // A database lookup runs for every bind on the calling thread; true means a record exists
        // and the favorite icon shows as selected.
        holder.setFavorStatus(
                CacheDatabase.getInstance().hasPosterRecord(UserManager.getInstance().getUid(),0,bean.getId())
        );
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater(parent).inflate(R.layout.drawing_cell_item_poster_view,parent,false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cover;
        public TextView favorView;
        public View vipView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            vipView = itemView.findViewById(R.id.vip);
            favorView = itemView.findViewById(R.id.favor);
        }

        public static SimpleDraweeView getCover(ViewHolder holder) {
            return holder.cover;
        }

        public static View getVipView(ViewHolder holder) {
            return holder.vipView;
        }

        /**
         * The glyph, the color and the selected state are switched together so any selector-based
         * styling matches the icon.
         */
        public void setFavorStatus(boolean select){
            if(select){
                favorView.setText(R.string.icon_feeds_favor_seleced);
                favorView.setTextColor(Color.RED);
            }else{
                favorView.setText(R.string.icon_feeds_favor);
                favorView.setTextColor(Color.WHITE);
            }
            favorView.setSelected(select);
        }

    }

}
