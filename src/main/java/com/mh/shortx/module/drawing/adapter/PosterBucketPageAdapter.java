/*
 * Feeds a view pager with one PosterDataFragment per bucket, each given that bucket's data list.
 * setBuckets refills the single list and notifies the pager. Because getItemPosition reports
 * POSITION_NONE, every existing page is discarded and rebuilt through getItem after each change.
 */
package com.mh.shortx.module.drawing.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mh.shortx.module.drawing.bean.PosterBucketBean;
import com.mh.shortx.module.drawing.fragment.PosterDataFragment;

import java.util.ArrayList;
import java.util.Collection;

public class PosterBucketPageAdapter extends FragmentStatePagerAdapter {

    public final ArrayList<PosterBucketBean> buckets;

    public PosterBucketPageAdapter(@NonNull FragmentManager fm) {
        // With this behavior only the current page's fragment reaches the resumed state, and the
        // other pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.buckets=new ArrayList<>();
    }

    public ArrayList<PosterBucketBean> getBuckets() {
        return buckets;
    }

    /**
     * Refills the same final list rather than replacing it, so a reference taken from getBuckets
     * sees the new contents.
     */
    public void setBuckets(Collection<? extends PosterBucketBean> buckets) {
        this.buckets.clear();
        this.buckets.addAll(buckets);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
        // replaced bucket list never leaves old fragments showing.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PosterBucketBean bucket = buckets.get(position);
        PosterDataFragment fragment = new PosterDataFragment();
        fragment.setData(bucket.getDatas());
        return fragment;
    }

}
