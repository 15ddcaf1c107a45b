/*
 * Makes a pager look endless by reporting Integer.MAX_VALUE pages once there are at least two
 * items.
 */
package cn.quavatro.core.widget.loopview.adapter;

import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

/**
 * 循环翻页的适配器：有两页以上时报告一个很大的页数，位置按数据数量取模（见 CachePagerAdapter.getItem），
 * 所以可以一直向后翻
 */
public abstract class LoopPagerAdapter<T, VH extends CachePagerAdapter.CacheHolder> extends CachePagerAdapter<T, VH> {

    public static final int LOOP_COUNT = Integer.MAX_VALUE;

    @Override
    public int getCount() {
        int size = items.size();
        // With zero or one item the real size is reported, so a single page cannot be swiped.
        // Three items report MAX_VALUE; one item reports 1.
        return size > 1 ? LOOP_COUNT : size;
    }
}
