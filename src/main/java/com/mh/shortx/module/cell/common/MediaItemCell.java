/*
 * Hosts a feed media view that MediaManager loads into the holder's container. The layout ids come
 * from the bean's type and are cached per type. A holder reloads only when it is bound at a new
 * position, and the reload clears the old content first. A FeedsMediaListener tied to the holder
 * empties the container if loading fails. When the media's close button is used, it starts a
 * membership check that either opens the pay screen or confirms the change.
 */
package com.mh.shortx.module.cell.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import media.MediaListener;
import media.MediaManager;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.MediaBean;
import com.mh.shortx.ui.user.member.MemberPayActivity;

import log.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.feeds.ToastUtils;

import app.user.UserManager;

public class MediaItemCell extends ItemCell<MediaBean, MediaItemCell.ViewHolder> {
    /**
     * Maps each adapter and holder pair to the last position bound. Media is reloaded only when that
     * position changes.
     */
    private final Map<String,Integer> mLastPostionMap = new HashMap<>();
    /**
     * Caches one layout map per type and fills each map the first time it is requested.
     */
    private final Map<String,Map<String,Integer>> mLayouts = new HashMap<>();

    public Map<String,Integer> getLayouts(String type){
        // A null or empty type falls back to "feeds". Only "comment" gets the comment layouts, and
        // every other type gets the feed layouts.
        type = TextUtils.isEmpty(type)?"feeds":type;
        Map<String, Integer>  item = mLayouts.get(type);
        // A cached map that is empty is built again.
        if(item!=null && item.size()>0){
            return item;
        }
        item = new HashMap<>();
        // The map is cached before it is filled, and since it is the same object, filling it also
        // updates the cache.
        mLayouts.put(type,item);
        if("comment".equals(type)){
            item.put("image", R.layout.media_item_feeds_comment_large_pic);
            item.put("group",R.layout.media_item_feeds_comment_group_pic);
            item.put("video",R.layout.media_item_feeds_comment_video);
        }else{
            item.put("image", R.layout.media_item_feeds_large_pic);
            item.put("group",R.layout.media_item_feeds_group_pic);
            item.put("video",R.layout.media_item_feeds_video);
        }
        return item;
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new MediaItemCell.ViewHolder(MediaItemCell.ViewHolder.inflate(parent, R.layout.media_item_container));
    }

    @Override
    public void onBindViewHolder(MediaItemCell.ViewHolder holder, MediaBean data, int position) {
        // The key joins the adapter's string form and the holder's identity with "#", so each
        // holder in each adapter is tracked separately.
        String key  = ""+holder.getBindingAdapter()+"#"+System.identityHashCode(holder);
        // containsKey runs first, so get never returns null here, and unboxing it to compare with
        // position cannot throw. Binding a holder at 4 twice loads once, and a later bind at 9
        // reloads.
        if(!mLastPostionMap.containsKey(key) || mLastPostionMap.get(key) != position){
            mLastPostionMap.put(key,position);
            ((ViewGroup)holder.itemView).removeAllViews();
            MediaManager.getInstance().showFeed(holder.itemView.getContext(),
                    (ViewGroup)holder.itemView,getLayouts(data.getType()),
                    new FeedsMediaListener(holder));
        }
    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FeedsMediaListener implements MediaListener{
        /**
         * The weak reference does not keep the holder reachable by itself. It is null when no
         * holder was given.
         */
        private WeakReference<ItemCell.ViewHolder> mRef;
        public FeedsMediaListener(ItemCell.ViewHolder holder){
            mRef = holder == null?null:new WeakReference<>(holder);
        }
        @Override
        public void onMediaClick(int source, boolean isClickAd) {
            Logger.debug("onMediaClick"+isClickAd);
        }
        @Override
        public boolean onMediaClose(View closeButton, int source) {
            // The context is taken now, so the asynchronous membership callback still has it.
            Context context = closeButton.getContext();
            // If the membership check fails, the pay screen opens after sign-in. If it succeeds, a
            // toast says the change applies after the content refreshes.
            UserManager.getInstance().requireMember(context, false, success -> {
                if (!success) {
                    MemberPayActivity.launchAfterAuth(context);
                } else {
                    ToastUtils.showMessageShort("内容刷新后，将不再展示广告!");
                }
            });
            // Returns true at once, before the membership check completes.
            return true;
        }
        @Override
        public void onMediaDismissed(int source) {
            Logger.debug("onMediaDismissed");
        }
        @Override
        public void onMediaFailed(int source, String error) {
            Logger.debug("onMediaFailed"+error);
            try {
                // A holder that is gone, or a reference already dropped after the media was
                // presented, means nothing is cleared.
                RecyclerView.ViewHolder holder = mRef == null ? null : (RecyclerView.ViewHolder) mRef.get();
                if (holder != null) {
                    ((ViewGroup) holder.itemView).removeAllViews();
                }
            } catch (Exception ex){
                // 异常防止
            }
        }
        @Override
        public void onMediaPresent(int source) {
            // After the media is presented, the reference is dropped, so a later failure callback
            // no longer empties the container that is showing it.
            if(mRef!=null){
                mRef.clear();
                mRef = null;
            }
        }

        @Override
        public void onMediaTick(int source, long millis) {

        }
    }

}
