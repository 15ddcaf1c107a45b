/*
 * Feeds ViewPager pages from items and reuses page views between items of the same runtime class.
 * instantiateItem either takes a pooled view for the item's class-name key or has the subclass
 * create a holder, whose view carries the holder as its tag. bindView fills the holder, and the
 * key is stored on it. destroyItem reads that key back from the tag and returns the view to the
 * matching pool.
 */
package cn.quavatro.core.widget.adapter.viewpager;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CachePagerAdapter<T, VH extends CachePagerAdapter.CacheHolder> extends PagerAdapter {

    public static class CacheHolder {
        public View view;
        /**
         * Set by instantiateItem after binding. destroyItem uses it to pick the pool for this
         * view.
         */
        public String cacheKey;

        public CacheHolder(View view) {
            this.view = view;
        }
    }

    public final List<T> items = new ArrayList<>();
    /**
     * Pools keyed by getClassKey. Each list holds detached views whose tag is their CacheHolder.
     */
    public final Map<String, List<View>> viewCache = new HashMap<>();
    public LayoutInflater inflater = null;

    public void clearAll() {
        items.clear();
        viewCache.clear();
        inflater = null;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * 获取指定位置的数据, 位置按数据数量取模
     *
     * @param position 位置
     * @return 数据
     */
    public T getItem(int position) {
        List<T> items = this.items;
        // Positions past the end wrap: with 3 items, position 7 maps to index 1. An empty list
        // makes the modulo throw ArithmeticException.
        return items.get(position % items.size());
    }

    /**
     * 获取一个position对应的key
     *
     * @param position 位置索引
     * @return key
     */
    public String getKey(int position) {
        return getClassKey(getItem(position));
    }

    public String getClassKey(T data) {
        // Items of the same class share a key and so share pooled views. A null item yields a null
        // key.
        return data == null ? null : data.getClass().getName();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (inflater == null) {
            inflater = LayoutInflater.from(container.getContext());
        }

        T data = getItem(position);
        String key = getClassKey(data);

        VH holder = null;
        List<View> cache = viewCache == null ? null : viewCache.get(key);
        if (cache == null || cache.size() < 1) {
            // A new holder's view is tagged with the holder so a pooled view can give it back
            // later.
            holder = createHolder(inflater, container, key);
            if (holder != null) holder.view.setTag(holder);
        } else {
            // Takes the oldest pooled view, whose tag is the holder set when it was created.
            holder = (VH) cache.remove(0).getTag();
        }

        bindView(holder, data, position);
        holder.cacheKey = key;
        // The returned view is also the key object that ViewPager passes to isViewFromObject and
        // destroyItem, so an override of attachView has to return the view it attaches.
        return attachView(container, holder.view);
    }

    public View attachView(@NonNull ViewGroup container, View view) {
        container.addView(view);
        return view;
    }

    public abstract VH createHolder(LayoutInflater inflater, @NonNull ViewGroup container, String key);

    public abstract void bindView(VH holder, T data, int position);

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages already shown are kept after notifyDataSetChanged and are not rebound to changed
        // data.
        return PagerAdapter.POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;

        container.removeView(view);

        Object tag = view.getTag();
        String key = tag instanceof CacheHolder ? ((CacheHolder) tag).cacheKey : null;
        // Views without a CacheHolder tag, or with an empty key, are dropped rather than pooled.
        if (TextUtils.isEmpty(key)) return;

        // keep at most two recycled views per key
        List<View> cache = viewCache.get(key);
        if (cache == null) {
            cache = new ArrayList<>();
            viewCache.put(key, cache);
        }
        if (cache.size() < (2)) cache.add(view);

    }

}
