/*
 * Shows poster templates as one flat list built from buckets that ObbLoader returns under
 * "app_poster_buckets". Positions are global across buckets: getItemCount sums the bucket sizes,
 * while getPosterAt and findBucketIndex walk the buckets in order, subtracting each size. In those
 * walks a null bucket or a null list counts as empty. One selected key marks a cell selected, and
 * setSelectedKey can refresh just the old and new cells. Cells are built in code as padded
 * FrameLayouts with a rounded cover and a VIP badge in the corner.
 */
package com.mh.shortx.module.drawing.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.bean.PosterBean;
import com.mh.shortx.module.drawing.bean.PosterBucketBean;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

import obb.ObbLoader;

import app.imageloader.ImageLoader;

public class PosterTemplateAdapter extends RecyclerView.Adapter<PosterTemplateAdapter.PosterCellViewHolder> {

    /**
     * 6dp in pixels; cells use half of it as side margins, a third as padding, and all of it as
     * the cover corner radius.
     */
    public final int spacing;
    public final List<PosterBucketBean> buckets;
    public String selectedKey;

    @SuppressWarnings("unchecked")
    public PosterTemplateAdapter() {
        this.spacing = AppUtils.dpToPx(6.0f);
        this.buckets = new ArrayList<>();
        // If the loader returns null, the list stays empty and the adapter shows no items.
        ArrayList<PosterBucketBean> data = (ArrayList<PosterBucketBean>) ObbLoader.getObject("app_poster_buckets", new TypeToken<ArrayList<PosterBucketBean>>(){}.getType());
        if(data!=null){
            this.buckets.addAll(data);
        }
    }

    public List<PosterBucketBean> getBuckets() {
        return buckets;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    /**
     * Returns 0 both for the first item and for an empty or unmatched key.
     */
    public int getSelectedIndex(){
        return indexOfKey(selectedKey);
    }

    @Override
    public int getItemCount() {
        // Recomputed on every call by summing bucket sizes, and called inside the loops of
        // indexOfKey and setSelectedKey.
        int count=0;
        for (PosterBucketBean bucket : buckets){
            count+= bucket==null || bucket.getDatas()==null?0:bucket.getDatas().size();
        }
        return count;
    }

    /**
     * With bucket sizes 3, 0 and 5, position 4 fails 4<3 and becomes 1, fails 1<0, then passes 1<5
     * and returns 2; positions past the total return -1.
     */
    public int findBucketIndex(int position){
        int bucketCount=buckets.size();
        for(int i=0;i<bucketCount;i++){
            PosterBucketBean bucket=buckets.get(i);
            int count=bucket==null || bucket.getDatas()==null?0:bucket.getDatas().size();
            if(position<count){
                return i;
            }
            position-=count;
        }
        return -1;
    }

    /**
     * Scans global positions in order, and each getPosterAt walks the buckets again; an empty or
     * unmatched key gives 0.
     */
    public int indexOfKey(String key){
        if(!TextUtils.isEmpty(key)){
            int count=getItemCount();
            PosterBean bean;
            for(int i=0;i<count;i++){
                bean=getPosterAt(i);
                if(TextUtils.equals(bean.key(),key)){
                    return i;
                }
            }
        }
        return 0;
    }

    public String getCurrentKey(){
        return selectedKey;
    }

    /**
     * Returns the global position of the first item in the bucket with this title by summing
     * earlier bucket sizes; with sizes 3 and 5, the second bucket's title gives 3. An empty or
     * unmatched title also gives 0.
     */
    public int findBucketOffset(String title){
        int offset=0;
        if(!TextUtils.isEmpty(title)){
            for (PosterBucketBean bucket : buckets){
                if(TextUtils.equals(title,bucket.getTitle())){
                    return offset;
                }
                offset+=bucket.getDatas().size();
            }
        }
        return 0;
    }

    /**
     * Same walk as findBucketIndex, but it returns the bean; negative or past-end positions give
     * null.
     */
    public PosterBean getPosterAt(int position){
        if(position>=0){
            for (PosterBucketBean bucket : buckets){
                int count=bucket==null || bucket.getDatas()==null?0:bucket.getDatas().size();
                if(position<count){
                    return bucket.getDatas().get(position);
                }
                position-=count;
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull PosterCellViewHolder holder, int position) {
        PosterBean bean=getPosterAt(position);
        if(bean==null)return;
        App.getInstance().getStorage().loadUri(PosterCellViewHolder.getCoverView(holder),
                TextUtils.isEmpty(bean.getCover())?null:Uri.parse(bean.getCover()),
                Math.max(0.5f,Math.min(2.0f,bean.getRatio()/100.0f)),
                false
        );
        PosterCellViewHolder.getVipView(holder).setVisibility(bean.isVip()?View.VISIBLE:View.GONE);
        // The selected state drives the item selector background set in onCreateViewHolder.
        holder.itemView.setSelected(TextUtils.equals(selectedKey,bean.key()));
    }

    @NonNull
    @Override
    public PosterCellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // If spacing is 18px, the padding is 6px and each side margin is 9px, so adjacent cells
        // are 18px apart.
        int padding=(spacing/3);
        RecyclerView.LayoutParams params=new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,RecyclerView.LayoutParams.MATCH_PARENT);
        params.setMargins(spacing/2,0,spacing/2,0);
        FrameLayout root=new FrameLayout(parent.getContext());
        root.setPadding(padding,padding,padding,padding);
        root.setLayoutParams(params);
        root.setBackgroundResource(R.drawable.plugin_ic_item_selector);
        return new PosterCellViewHolder(root,spacing);
    }

    public static class PosterCellViewHolder extends RecyclerView.ViewHolder{

        public ImageView coverView;
        public ImageView vipView;

        public PosterCellViewHolder(@NonNull FrameLayout itemView,int spacing) {
            super(itemView);
            ImageLoader.ImageRequestBuilder2 builder = new ImageLoader.ImageRequestBuilder2(-2, -1, 0.5625f);
            // The cover's corner radius on all four corners equals the full spacing value.
            builder.setCornerRadii(spacing,spacing,spacing,spacing);
            builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setFadeDuration(0);
            coverView = App.getInstance().getStorage().applyRequest(itemView, builder.build());
            // The cover is inserted at index 0 so the VIP badge added afterwards is drawn above
            // it.
            itemView.addView(coverView,0,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT));

            vipView=new ImageView(itemView.getContext());
            vipView.setImageResource(R.drawable.ic_vec_vip_mark);
            int size=AppUtils.dpToPx(24.0f);
            int padding=AppUtils.dpToPx(4.0f);
            vipView.setPadding(padding,padding,padding,padding);
            // A 24dp square badge with 4dp padding; Gravity.RIGHT with no vertical gravity places
            // it at the top right.
            itemView.addView(vipView,new FrameLayout.LayoutParams(size,size, Gravity.RIGHT));
        }

        public static ImageView getCoverView(PosterCellViewHolder holder) {
            return holder.coverView;
        }

        public static ImageView getVipView(PosterCellViewHolder holder) {
            return holder.vipView;
        }

    }

    /**
     * Does nothing when the key is unchanged, with nulls compared safely. When update is true it
     * rebinds only the cells whose key matches the old or new key; when false the caller must
     * refresh the cells.
     */
    public void setSelectedKey(String selectedKey, boolean update) {
        if(TextUtils.equals(selectedKey,this.selectedKey)){
            return;
        }
        // The previous key is kept so its cell can be found and deselected.
        String current=this.selectedKey;
        this.selectedKey = selectedKey;
        if(update){
            int count=getItemCount();
            PosterBean bean;
            for(int i=0;i<count;i++){
                bean=getPosterAt(i);
                if(TextUtils.equals(bean.key(),selectedKey) || TextUtils.equals(bean.key(),current)){
                    notifyItemChanged(i);
                }
            }
        }
    }

}
