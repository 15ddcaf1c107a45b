/*
 * Binds a BannerBean to a looping banner: a LoopViewPager backed by a BannerPagerAdapter, with a
 * WormIndicatorView tracking its pages. The bind step skips redundant work, then sizes the
 * indicator and copies the items into the adapter through the holder. The holder switches
 * auto-play on while attached and off while detached, and applies a page transform to every page.
 */
package cn.quavatro.core.component.cell;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.core.R;
import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.core.bean.banner.BannerItemBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.indicator.WormIndicatorView;
import cn.quavatro.core.widget.loopview.LoopViewPager;
import cn.quavatro.core.widget.loopview.adapter.BannerPagerAdapter;

import java.util.ArrayList;

/**
 * 轮播cell
 */
public class BannerItemCell extends ItemCell<BannerBean, BannerItemCell.ViewHolder> {

    /**
     * Last bound position, kept per cell rather than per holder; -1 means nothing has been bound
     * yet.
     */
    public int lastPosition = -1;

    @Override
    public void onBindViewHolder(ViewHolder holder, BannerBean data, int position) {
        // A rebind at the same position is skipped while the pager still has pages holding the same
        // items, so the shown page and indicator are not reset.
        if (lastPosition == position && ViewHolder.getViewPager(holder).getAdapter() != null && ViewHolder.getViewPager(holder).getAdapter().getCount() > 0
                && ((BannerPagerAdapter) ViewHolder.getViewPager(holder).getAdapter()).getItems().equals(data.getItemBeans())) {
            return;
        }
        lastPosition = position;
        WormIndicatorView indicatorView = ViewHolder.getIndicator(holder);
        // The indicator is sized to the item count, which is 0 for a null list, and reset to page
        // 0 before the pager gets its items.
        indicatorView.updatePages(data.getItemBeans() == null ? 0 : data.getItemBeans().size(), 0);
        holder.setItems(data.getItemBeans());
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(parent, R.layout.cell_item_banner_view);
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        public LoopViewPager viewPager;

        public WormIndicatorView indicator;

        public ViewHolder(@NonNull ViewGroup parent, int viewType) {
            super(ItemCell.ViewHolder.inflate(parent, viewType));
            viewPager = (LoopViewPager) itemView.findViewById(R.id.viewPager);
            indicator = (WormIndicatorView) itemView.findViewById(R.id.indicator);
            // Every page is scaled on Y to 0.9999 regardless of its scroll position.
            viewPager.setPageTransformer(false, (View page, float position) -> {
                transformPage(page, position);
            });
            // The indicator is attached before the adapter is set, so it follows the pager from
            // its first content.
            indicator.setViewPager(viewPager);
            viewPager.setAdapter(new BannerPagerAdapter());
        }

        public static WormIndicatorView getIndicator(ViewHolder holder) {
            return holder.indicator;
        }

        public static LoopViewPager getViewPager(ViewHolder holder) {
            return holder.viewPager;
        }

        public static void transformPage(View page, float position) {
            page.setScaleY(0.9999f);
        }

        @Override
        public boolean isSpanFull() {
            return true;
        }

        @Override
        public void attached() {
            // Auto-play runs only between attached and detached. Setting the current item to
            // itself re-applies it when the holder reappears.
            viewPager.getPlayHander().setAutoPlay(true);
            if (viewPager.getCurrentItem() > -1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem());
            }
            viewPager.requestLayout();
        }

        @Override
        public void detached() {
            viewPager.getPlayHander().setAutoPlay(false);
        }

        public void setItems(ArrayList<BannerItemBean> items) {
            final BannerPagerAdapter adapter = (BannerPagerAdapter) viewPager.getAdapter();
            if (adapter == null) {
                return;
            }
            // The adapter's own list is cleared and refilled, so an empty or null input leaves the
            // banner with no pages.
            adapter.getItems().clear();
            if (items != null && items.size() > 0) {
                adapter.getItems().addAll(items);
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() > 0) {
                // The start page is offset from the item count; with 3 items, 20 % 3 = 2, so the
                // pager moves to item 22.
                viewPager.setCurrentItem((20 % items.size()) + 20);
            }
        }
    }
}
