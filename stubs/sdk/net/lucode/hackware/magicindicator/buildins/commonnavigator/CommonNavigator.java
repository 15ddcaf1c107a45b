// Stand-in for the MagicIndicator library, which is not served: a scrollable row of the adapter's title views with its indicator under them, driven by the tree's NavigatorHelper.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import geometry.Rect2;
import magicindicator.core.IndicatorAnimator;
import magicindicator.core.NavigatorHelper;
import magicindicator.core.ScrollState;
import navigator.CommonNavigatorAdapter;
import navigator.MeasurablePagerTitleView;
import navigator.PagerIndicator;
import navigator.PagerTitleView;

/**
 * Unlike the library's CommonNavigator, this stub has no setters for adjust mode, scroll pivot,
 * follow-touch or smooth scrolling, and always lays titles out at their own width inside a
 * horizontal scroll view.
 */
public class CommonNavigator extends FrameLayout implements NavigatorHelper.ScrollListener {

    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private final NavigatorHelper helper = new NavigatorHelper();
    private final List<Rect2> positions = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private PagerIndicator indicator;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            helper.resetWithCount(adapter.getCount());
            build();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        helper.setNavigatorScrollListener(this);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        helper.resetWithCount(adapter == null ? 0 : adapter.getCount());
        build();
    }

    public void setLeftPadding(int padding) {
        titleContainer.setPadding(padding, titleContainer.getPaddingTop(), titleContainer.getPaddingRight(), titleContainer.getPaddingBottom());
    }

    /** Makes one title view per item and the indicator, which lies under the titles. */
    private void build() {
        titleContainer.removeAllViews();
        if (indicator instanceof View) {
            content.removeView((View) indicator);
        }
        indicator = null;
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        for (int i = 0; i < helper.getTotalCount(); i++) {
            PagerTitleView title = adapter.getTitleView(context, i);
            if (title instanceof View) {
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.createIndicator(context);
        if (indicator instanceof View) {
            content.addView((View) indicator, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        positions.clear();
        int offset = titleContainer.getLeft();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View view = titleContainer.getChildAt(i);
            Rect2 data = new Rect2();
            data.left = offset + view.getLeft();
            data.top = view.getTop();
            data.right = offset + view.getRight();
            data.bottom = view.getBottom();
            if (view instanceof MeasurablePagerTitleView) {
                MeasurablePagerTitleView measurable = (MeasurablePagerTitleView) view;
                data.innerLeft = offset + measurable.getContentLeft();
                data.innerTop = measurable.getContentTop();
                data.innerRight = offset + measurable.getContentRight();
                data.innerBottom = measurable.getContentBottom();
            } else {
                data.innerLeft = data.left;
                data.innerTop = data.top;
                data.innerRight = data.right;
                data.innerBottom = data.bottom;
            }
            positions.add(data);
        }
        if (indicator != null) {
            indicator.setPositionData(positions);
        }
        // Shows the current item once the titles have their places.
        if (helper.getScrollState() == ScrollState.SCROLL_STATE_IDLE) {
            // By default the library also calls onPageSelected for the current item here; this
            // stub only replays the scroll, so title views and indicator get no selection call on
            // layout.
            onPageScrolled(helper.getCurrentIndex(), 0.0f, 0);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter == null) {
            return;
        }
        helper.handleScroll(position, positionOffset, positionOffsetPixels);
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // Keeps the title under the pager's position in the middle of the row, as far as the row
        // can scroll.
        if (!positions.isEmpty() && position >= 0 && position < positions.size()) {
            Rect2 current = IndicatorAnimator.getPositionData(positions, position);
            Rect2 next = IndicatorAnimator.getPositionData(positions, Math.min(position + 1, positions.size() - 1));
            float center = current.getCenterX() + (next.getCenterX() - current.getCenterX()) * positionOffset;
            // The pivot is fixed at half the row's width; the library lets setScrollPivotX move
            // it.
            scrollView.scrollTo((int) (center - scrollView.getWidth() / 2f), 0);
        }
    }

    public void onPageSelected(int position) {
        if (adapter == null) {
            return;
        }
        helper.handleSelect(position);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (adapter == null) {
            return;
        }
        helper.setScrollState(state);
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    private PagerTitleView titleAt(int index) {
        View view = titleContainer.getChildAt(index);
        return view instanceof PagerTitleView ? (PagerTitleView) view : null;
    }

    // NavigatorHelper reports the items that are not current as "entered" and the current item as
    // "left", so those two events map to deselected and selected.
    @Override
    public void onEnter(int index, int totalCount) {
        PagerTitleView title = titleAt(index);
        if (title != null) {
            title.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount) {
        PagerTitleView title = titleAt(index);
        if (title != null) {
            title.onSelected(index, totalCount);
        }
    }

    @Override
    public void onEnterPercent(int index, int totalCount, float percent, boolean leftToRight) {
        PagerTitleView title = titleAt(index);
        if (title != null) {
            title.onEnter(index, totalCount, percent, leftToRight);
        }
    }

    @Override
    public void onLeavePercent(int index, int totalCount, float percent, boolean leftToRight) {
        PagerTitleView title = titleAt(index);
        if (title != null) {
            title.onLeave(index, totalCount, percent, leftToRight);
        }
    }
}
