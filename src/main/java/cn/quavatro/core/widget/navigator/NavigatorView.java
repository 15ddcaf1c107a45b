/*
 * Shows a horizontal or vertical strip of adapter-drawn items that the user can drag, fling and
 * tap to select, and that can follow a ViewPager or ViewPager2. The adapter measures each
 * position, rebuildItems stores the sizes in Item objects, and layoutHorizontal or layoutVertical
 * fills in their bounds in content coordinates. onDraw translates the canvas by offset, asks the
 * adapter to draw the selection transition, then draws each visible item. Gestures,
 * setCurrentItem, pager callbacks and onDraw all share offset, currentIndex, previousIndex,
 * progress and the Scroller. Layout happens only after onSizeChanged has given the view a non-zero
 * size.
 */
package cn.quavatro.core.widget.navigator;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.core.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class NavigatorView extends View implements GestureDetector.OnGestureListener {

    /**
     * Holds one entry per adapter position, with its measured sizes and laid-out bounds;
     * rebuildItems always rebuilds the whole list.
     */
    private final List<Item> items = new ArrayList<>();
    private int viewWidth;
    private int viewHeight;
    private GestureDetectorCompat gestureDetector;
    private int mode = MODE_AUTO;
    private int orientation = ORIENTATION_HORIZONTAL;
    private int fixedGravity = GRAVITY_CENTER;
    private NavigatorAdapter adapter;
    private int itemSpacing;
    /**
     * currentIndex and previousIndex are the two ends of the selection transition. Both stay
     * NO_POSITION until the first selection, and pager scrolling writes them directly.
     */
    private int currentIndex = NO_POSITION;
    private int previousIndex = NO_POSITION;
    /**
     * Fraction of the move from previousIndex to currentIndex: 0 means the previous item is still
     * fully selected and 1 means the current one is. onDraw passes progress to the current item
     * and 1 - progress to the previous one.
     */
    private @FloatRange(from = 0, to = 1)
    float progress = 1f;
    /**
     * First and last positions drawn in the last frame, used so that onItemAttached and
     * onItemDetached fire only when an item enters or leaves that range; null before the first
     * draw.
     */
    private int[] visibleRange;
    /**
     * Canvas translation along the scroll axis. Clamping keeps it between -(contentSize - view
     * length) and 0.
     */
    private float offset = 0f;
    /**
     * Length of the laid-out content along the scroll axis, padding included. Fit layouts set it
     * to the view length, which disables dragging and flinging.
     */
    private int contentSize;
    private Scroller scroller;
    /**
     * Length in milliseconds of the Scroller run started by a smooth setCurrentItem.
     */
    private int duration = 180;
    // 1 when the scroller was started by a fling, 0 when started by setCurrentItem
    private int scrollSource;
    private PagerListener pagerListener;
    private OnItemListener onItemListener;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {

        void runReset(){
            resetScroll();
        }

        @Override
        public void onChanged() {
            // Posting moves the re-measure out of the adapter's notify call and onto the view's
            // message queue.
            post(this::runReset);
        }

        @Override
        public void onInvalidated() {
            // Invalidation only redraws with the existing layout; items are not measured again.
            postInvalidate();
        }
    };

    public NavigatorView(Context context) {
        super(context);
        initView(context, null);
    }

    public NavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NavigatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NavigatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    public int getDuration() {
        return duration;
    }

    public int getFixedGravity() {
        return fixedGravity;
    }

    public int getMode() {
        return mode;
    }

    public NavigatorAdapter getAdapter() {
        return adapter;
    }

    public OnItemListener getOnItemListener() {
        return onItemListener;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Passing null when a listener exists detaches the current pager. A new PagerListener is
     * created when there is none, or when detachPager has cleared the old one's navigator.
     */
    public void bindPager(View pager) {
        if (pager == null && pagerListener == null) {
            return;
        }
        if (pagerListener == null || PagerListener.getNavigator(pagerListener) == null) {
            pagerListener = new PagerListener(this);
        }
        pagerListener.attachPager(pager);
    }

    /**
     * Used during pager scrolling to interpolate the item centers and centre the result. Example:
     * previous center 100, current center 300, progress 0.5 gives 200; with viewWidth 400 the
     * offset is -(200 - 200) = 0, then it is clamped to [-(contentSize - 400), 0]. If the content
     * fits the view, the stored offset is returned unchanged.
     */
    private float computeOffset() {
        float offset = this.offset;
        if (contentSize > (orientation == ORIENTATION_VERTICAL ? viewHeight : viewWidth)) {
            if (currentIndex >= 0 && currentIndex < items.size()) {
                Item current = items.get(currentIndex);
                Item previous = current;
                if (previousIndex >= 0 && previousIndex < items.size()) {
                    previous = items.get(previousIndex);
                }
                if (current != null && previous != null) {
                    if (ORIENTATION_VERTICAL == orientation) {
                        offset = Item.getBounds(previous).centerY() + (Item.getBounds(current).centerY() - Item.getBounds(previous).centerY()) * progress;
                        offset = -(offset - viewHeight / 2F);
                        offset = Math.min(0, Math.max(offset, -Math.max(contentSize - viewHeight, 0)));
                    } else if (orientation == ORIENTATION_HORIZONTAL) {
                        offset = Item.getBounds(previous).centerX() + (Item.getBounds(current).centerX() - Item.getBounds(previous).centerX()) * progress;
                        offset = -(offset - viewWidth / 2F);
                        offset = Math.min(0, Math.max(offset, -Math.max(contentSize - viewWidth, 0)));
                    }
                }
            }
        }
        return offset;
    }

    /**
     * Only the argument for the current axis is used, so callers can pass separate x and y
     * candidates or the same value twice. Example: contentSize 600 and viewWidth 400 clamp 50 to 0
     * and -300 to -200.
     */
    private float clampOffset(float offsetX, float offsetY) {
        float offset = offsetX;
        if (ORIENTATION_VERTICAL == orientation) {
            offset = offsetY;
            offset = Math.min(0, Math.max(offset, -Math.max(contentSize - viewHeight, 0)));
        } else if (orientation == ORIENTATION_HORIZONTAL) {
            offset = offsetX;
            offset = Math.min(0, Math.max(offset, -Math.max(contentSize - viewWidth, 0)));
        }
        return offset;
    }

    /**
     * XML attributes override the field defaults. The gesture detector routes touch gestures back
     * to this view's OnGestureListener methods.
     */
    protected void initView(@NonNull Context context, AttributeSet attrs) {
        itemSpacing = 0;
        gestureDetector = new GestureDetectorCompat(context, this);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigatorView);
            mode = typedArray.getInteger(R.styleable.NavigatorView_nv_mode, mode);
            orientation = typedArray.getInteger(R.styleable.NavigatorView_nv_orientation, orientation);
            fixedGravity = typedArray.getInteger(R.styleable.NavigatorView_nv_fixedGravity, fixedGravity);
            itemSpacing = typedArray.getDimensionPixelSize(R.styleable.NavigatorView_nv_itemSpacing, itemSpacing);
            typedArray.recycle();
        }
    }

    /**
     * MODE_AUTO chooses fit when widths, gaps and padding fit the view. Example: three items 50
     * wide, spacing 10 and no padding sum to 170, which fits a 200 px view; four such items need
     * 230 and scroll.
     */
    protected void layoutHorizontal() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (viewWidth < 1 || viewHeight < 1 || count < 1) {
            return;
        }
        // Fit layouts keep contentSize at the view width, so clampOffset pins the offset to 0.
        contentSize = viewWidth;
        int fitMode = mode;
        if (mode == MODE_AUTO) {
            int totalWidth = getPaddingLeft() + getPaddingRight() + itemSpacing * Math.max(0, count - 1);
            for (Item item : items) {
                totalWidth += Item.getSizes(item)[0];
            }
            fitMode = totalWidth <= viewWidth ? MODE_FIT : MODE_SCROLL;
        }
        if (fitMode == MODE_FIT) {
            if (fixedGravity == GRAVITY_SPREAD) {
                // Spread gives each item an equal slot over the inner width and ignores measured
                // widths. A 300 px inner width with 3 items gives slots 0–100, 100–200 and
                // 200–300, shifted by the left padding.
                float spacing = (viewWidth - getPaddingLeft() - getPaddingRight()) / count;
                float start = getPaddingLeft();
                for (Item item : items) {
                    item.layout(start, 0, start + spacing, viewHeight);
                    start = Item.getBounds(item).right;
                }
            } else {
                float totalWidth = itemSpacing * Math.max(0, count - 1);
                for (Item item : items) {
                    totalWidth += Item.getSizes(item)[0];
                }
                // Shifts the start so that the measured widths plus count-1 gaps are centred
                // between the paddings. Each bounds then spans its width plus itemSpacing, and the
                // next item starts where the previous bounds end.
                float start = getPaddingLeft() + (viewWidth - getPaddingLeft() - getPaddingRight() - totalWidth) / 2F;
                for (Item item : items) {
                    item.layout(start, 0, start + Item.getSizes(item)[0] + itemSpacing, viewHeight);
                    start = Item.getBounds(item).right;
                }
            }
        } else {
            // Items are packed from the left padding. contentSize becomes the end of the last
            // bounds plus the right padding, rounded to the nearest pixel.
            float start = getPaddingLeft();
            for (Item item : items) {
                item.layout(start, 0, start + Item.getSizes(item)[0] + itemSpacing, viewHeight);
                start = Item.getBounds(item).right;
            }
            contentSize = (int) (start + getPaddingRight() + 0.5f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unhooks the pager and drops the listener, so a later bindPager creates a new one.
        if (pagerListener != null) {
            pagerListener.detachPager();
            pagerListener = null;
        }
        // A running animation jumps to its end and the selection is marked complete, so nothing is
        // left half-finished.
        if (scroller != null && !scroller.isFinished()) {
            offset = ORIENTATION_VERTICAL == orientation ? scroller.getFinalY() : scroller.getFinalX();
            progress = 1f;
            scroller.abortAnimation();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter != null && adapter.getCount() > 0) {
            int count = adapter.getCount();
            // Items are rebuilt here if the adapter count no longer matches the laid-out list.
            if (count != items.size()) {
                rebuildItems();
            }

            // progress follows elapsed time only for runs that began below 1, which is the smooth
            // setCurrentItem path; a fling leaves progress as it is. Example: 90 ms into a 180 ms
            // run gives 0.5.
            if (scroller != null && scroller.computeScrollOffset()) {
                offset = ORIENTATION_VERTICAL == orientation ? scroller.getCurrY() : scroller.getCurrX();
                if (progress < 1f) {
                    progress = Math.max(0f, Math.min(1f, scroller.timePassed() * 1f / scroller.getDuration()));
                }
                // Forces completion if the time fraction fell short of 1 on the last frame.
                if (progress < 1f && scroller.isFinished()) {
                    progress = 1f;
                }
            }

            // After this translation, items are drawn at their content-coordinate bounds.
            if (ORIENTATION_VERTICAL == orientation) {
                canvas.translate(0f, offset);
            } else {
                canvas.translate(offset, 0f);
            }

            // The transition is drawn before the items, so the items paint over it.
            if (currentIndex >= 0 && currentIndex < count) {
                Item current = items.get(currentIndex);
                Item previous = previousIndex < 0 || previousIndex >= count ? null : items.get(previousIndex);
                if (previous != null) {
                    adapter.drawTransition(canvas, orientation, currentIndex, previousIndex, Item.getBounds(current), Item.getBounds(previous), Item.getSizes(current), Item.getSizes(previous), progress);
                } else {
                    adapter.drawTransition(canvas, orientation, currentIndex, -1, Item.getBounds(current), null, Item.getSizes(current), null, progress);
                }
            }

            // The range starts inverted as [size, 0], so if nothing is visible, min exceeds max
            // and no index counts as inside it on the next frame.
            int[] range = {items.size(), 0};
            for (int index = 0; index < count; index++) {
                Item item = items.get(index);
                // -offset is the viewport start in content coordinates. Items wholly outside the
                // viewport are skipped, and onItemDetached is sent if they were inside the last
                // range.
                if (item == null || Item.getSizes(item) == null ||
                        (orientation == ORIENTATION_HORIZONTAL && (Item.getBounds(item).right < -offset || Item.getBounds(item).left > -offset + viewWidth))
                        || (orientation == ORIENTATION_VERTICAL && (Item.getBounds(item).bottom < -offset || Item.getBounds(item).top > -offset + viewHeight))) {
                    if (visibleRange != null && index <= visibleRange[1] && index >= visibleRange[0]) {
                        adapter.onItemDetached(index);
                    }
                    continue;
                }
                // onItemAttached is sent only for positions that were outside the previous frame's
                // range.
                if (visibleRange == null || index < visibleRange[0] || index > visibleRange[1]) {
                    adapter.onItemAttached(index);
                }
                // The current item receives progress, the previous item 1 - progress, and all
                // others 0. When both indices are equal after pager settling, the first branch
                // wins.
                if (currentIndex == index) {
                    adapter.drawItem(canvas, orientation, index, Item.getBounds(item), Item.getSizes(item), progress);
                } else if (previousIndex == index) {
                    adapter.drawItem(canvas, orientation, index, Item.getBounds(item), Item.getSizes(item), 1f - progress);
                } else {
                    adapter.drawItem(canvas, orientation, index, Item.getBounds(item), Item.getSizes(item), 0f);
                }
                range[0] = Math.min(range[0], index);
                range[1] = Math.max(range[1], index);
            }
            visibleRange = range;

            // Schedules another frame while the scroller runs, because each frame reads its new
            // position.
            if (scroller != null && !scroller.isFinished()) {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The result is unused, since onTouchEvent returns true whenever it feeds the detector.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flinging is allowed whenever the content is longer than the view.
        boolean scrollable = (ORIENTATION_VERTICAL == orientation && contentSize > viewHeight) || (orientation == ORIENTATION_HORIZONTAL && contentSize > viewWidth);
        // The fling starts at offset on both axes, with X bounded by [-(contentSize - viewWidth),
        // 0] and Y by [-(contentSize - viewHeight), 0]; onDraw reads only the axis in use.
        // scrollSource 1 lets the next touch-down stop it.
        if (scrollable) {
            if (scroller == null) {
                scroller = new Scroller(getContext());
            }
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            scroller.fling((int) offset, (int) offset, (int) velocityX, (int) velocityY, -Math.max(0, (contentSize - viewWidth)), 0, -Math.max(0, (contentSize - viewHeight)), 0);
            scrollSource = 1;
            postInvalidate();
        }
        return scrollable;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given in every measure mode, with no content-based sizing.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The detector reports distances opposite to the finger's movement, so subtracting them
        // moves the content with the finger. The view redraws only when the clamped offset changed
        // by at least 1e-5, and the return value reports that.
        float offsetNow = clampOffset(offset - distanceX, offset - distanceY);
        boolean need = Math.abs(offset - offsetNow) >= 0.00001;
        offset = offsetNow;
        if (need) {
            invalidate();
        }
        return need;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The tap is turned into content coordinates by removing offset along the scroll axis. The
        // first item whose bounds contain it is selected, smoothly if something was already
        // selected.
        int count = items.size();
        for (int index = 0; index < count; index++) {
            Item item = items.get(index);
            float x = e.getX();
            float y = e.getY();
            if (orientation == ORIENTATION_VERTICAL) {
                y = y - offset;
            } else {
                x = x - offset;
            }
            boolean selected = item != null && Item.getBounds(item) != null && Item.getBounds(item).contains(x, y);
            if (selected) {
                setCurrentItem(index);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new size is stored before rebuildItems, because layout reads these fields.
        viewWidth = w;
        viewHeight = h;
        // Rebuilds when nothing is laid out yet, the count changed, or the size changed, then
        // keeps offset within the new scroll range.
        if (contentSize < 1 || adapter.getCount() != items.size() || (w != oldw || h != oldh)) {
            rebuildItems();
            offset = clampOffset(offset, offset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getActionMasked();
        // Touch-down stops only a fling; a setCurrentItem animation, with scrollSource 0, keeps
        // running.
        if (action == MotionEvent.ACTION_DOWN) {
            if (scroller != null && !scroller.isFinished() && scrollSource == 1) {
                scroller.abortAnimation();
            }
        }
        // Gestures are fed only when no animation runs, so touches are refused during a smooth
        // selection. A touch-down that just aborted a fling still passes, because the scroller is
        // now finished.
        if ((scroller == null || scroller.isFinished()) && adapter != null && gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        return false;
    }

    private void rebuildItems() {
        // contentSize is cleared first, so onSizeChanged sees the view as not laid out if this
        // returns early. Without a size, the old items are kept.
        contentSize = 0;
        if (viewWidth < 1 || viewHeight < 1) {
            return;
        }
        items.clear();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 1) {
            return;
        }
        for (int index = 0; index < count; index++) {
            // Layout uses index 0 of each measured array as width and index 1 as height.
            items.add(new Item(adapter.measureItem(orientation, index)));
        }
        if (orientation == ORIENTATION_VERTICAL) {
            layoutVertical();
        } else {
            layoutHorizontal();
        }
    }

    /**
     * Mirrors layoutHorizontal using heights and top/bottom padding; every bounds spans the full
     * view width.
     */
    protected void layoutVertical() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (viewWidth < 1 || viewHeight < 1 || count < 1) {
            return;
        }
        contentSize = viewHeight;
        int fitMode = mode;
        if (mode == MODE_AUTO) {
            int totalHeight = getPaddingTop() + getPaddingBottom() + itemSpacing * Math.max(0, count - 1);
            for (Item item : items) {
                totalHeight += Item.getSizes(item)[1];
            }
            fitMode = totalHeight <= viewHeight ? MODE_FIT : MODE_SCROLL;
        }
        if (fitMode == MODE_FIT) {
            if (fixedGravity == GRAVITY_SPREAD) {
                float spacing = (viewHeight - getPaddingTop() - getPaddingBottom()) / count;
                float start = getPaddingTop();
                for (Item item : items) {
                    item.layout(0, start, viewWidth, start + spacing);
                    start = Item.getBounds(item).bottom;
                }
            } else {
                float totalHeight = itemSpacing * Math.max(0, count - 1);
                for (Item item : items) {
                    totalHeight += Item.getSizes(item)[1];
                }
                float start = getPaddingTop() + (viewHeight - getPaddingTop() - getPaddingBottom() - totalHeight) / 2F;
                for (Item item : items) {
                    item.layout(0, start, viewWidth, start + Item.getSizes(item)[1] + itemSpacing);
                    start = Item.getBounds(item).bottom;
                }
            }
        } else {
            float start = getPaddingTop();
            for (Item item : items) {
                // Sets bounds directly, just as Item.layout does.
                Item.getBounds(item).set(0, start, viewWidth, start + Item.getSizes(item)[1] + itemSpacing);
                start = Item.getBounds(item).bottom;
            }
            contentSize = (int) (start + getPaddingBottom() + 0.5f);
        }
    }

    /**
     * Stops any animation, re-measures and redraws. offset, currentIndex and previousIndex are
     * left untouched.
     */
    void resetScroll() {
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
            progress = 1f;
        }
        rebuildItems();
        postInvalidate();
    }

    public void setAdapter(NavigatorAdapter adapter) {
        // Setting the same adapter does nothing. Otherwise the data observer moves to the new
        // adapter, so only it triggers resets.
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerObserver(dataSetObserver);
        }
        resetScroll();
    }

    public void setCurrentItem(int item) {
        // The change is animated only once an item has been selected; the first selection jumps
        // directly.
        setCurrentItem(item, currentIndex != NO_POSITION);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFixedGravity(int gravity) {
        if (gravity != fixedGravity) {
            fixedGravity = gravity;
            resetScroll();
        }
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            resetScroll();
        }
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public void setOrientation(int orientation) {
        if (orientation != this.orientation) {
            this.orientation = orientation;
            resetScroll();
        }
    }

    public void setCurrentItem(int item, boolean smooth) {
        // The pager is asked to follow before any validation. selectPage applies its own range
        // checks and, when it moves the pager, flags its callbacks as ignored so pager scrolling
        // does not overwrite this animation.
        if (pagerListener != null) {
            pagerListener.selectPage(item, smooth);
        }
        if (smooth) {
            if (currentIndex == item) {
                return;
            }
            if (adapter == null || item < 0 || item >= adapter.getCount()) {
                return;
            }
            // A running animation, fling included, is stopped before the new one starts.
            if (scroller != null && !scroller.isFinished()) {
                scroller.abortAnimation();
            }
        } else {
            if (currentIndex == item) {
                return;
            }
            if (adapter == null || item < 0 || item >= adapter.getCount()) {
                return;
            }
            if (scroller != null && !scroller.isFinished()) {
                scroller.abortAnimation();
            }
            progress = 1f;
        }
        // The old current index becomes the start of the transition.
        previousIndex = currentIndex;
        currentIndex = item;
        // If rebuilding cannot match the count because the view has no size yet, the indices and
        // listener still update but offset and progress do not.
        if (items.size() != adapter.getCount()) {
            rebuildItems();
        }
        if (items.size() == adapter.getCount()) {
            Item targetItem = items.get(item);
            float targetOffset = offset;
            if (targetItem != null && Item.getBounds(targetItem) != null && viewWidth > 0 && viewHeight > 0) {
                // The target centres the item in the view, and clampOffset takes the axis in use.
                // Example: viewWidth 400, item center 500 and contentSize 1000 give 200 - 500 =
                // -300, which lies within [-600, 0].
                targetOffset = clampOffset(viewWidth / 2f - Item.getBounds(targetItem).centerX(), viewHeight / 2f - Item.getBounds(targetItem).centerY());
            }
            if (!smooth) {
                offset = targetOffset;
                progress = 1f;
            } else {
                // onDraw turns elapsed Scroller time into progress from 0. Both axes get the same
                // start and delta, so onDraw can read whichever axis applies.
                progress = 0f;
                if (scroller == null) {
                    scroller = new Scroller(getContext());
                }
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                scroller.startScroll((int) offset, (int) offset, (int) (targetOffset - offset), (int) (targetOffset - offset), duration);
                scrollSource = 0;
            }
        }
        postInvalidate();
        // Fires for every accepted selection, smooth or not, and before any animation finishes.
        if (onItemListener != null) {
            onItemListener.onItemSelected(this, adapter, item);
        }
    }

    public interface OnItemListener {
        /**
         * Called from setCurrentItem and from pager page selection; the boolean result is not read
         * here.
         */
        boolean onItemSelected(NavigatorView navigator, NavigatorAdapter adapter, int position);
    }

    /**
     * Supplies the count, per-item sizes and drawing. notifyDataChanged leads to a posted
     * re-measure, while notifyDataInvalidated only redraws.
     */
    public static abstract class NavigatorAdapter<T> {
        private final DataSetObservable observable = new DataSetObservable();

        protected final void notifyDataChanged() {
            observable.notifyChanged();
        }

        protected final void notifyDataInvalidated() {
            observable.notifyInvalidated();
        }

        public abstract int getCount();

        public abstract T getItem(int index);

        protected void onItemAttached(int index) {
        }

        protected void onItemDetached(int index) {
        }

        /**
         * DataSetObservable throws IllegalStateException for duplicate registration or unknown
         * removal; those exceptions are swallowed, so repeated calls have no effect.
         */
        protected final void registerObserver(DataSetObserver observer) {
            if (observer != null) {
                try {
                    observable.registerObserver(observer);
                } catch (Exception ignored) {
                }
            }
        }

        protected final void unregisterObserver(DataSetObserver observer) {
            if (observer != null) {
                try {
                    observable.unregisterObserver(observer);
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * The returned array is read as width at index 0 and height at index 1.
         */
        protected abstract float[] measureItem(@NonNull int orientation, int index);

        /**
         * rect is in content coordinates. progress is 1 for a fully selected item, falls toward 0
         * for the previous one, and is 0 for all others.
         */
        protected abstract void drawItem(@NonNull Canvas canvas, @NonNull int orientation, int index, RectF rect, float[] sizes, @FloatRange(from = 0.0, to = 1.0) float progress);

        /**
         * Called with the current index as from and the previous index as to, or with -1 and null
         * rect and sizes when there is no previous item.
         */
        protected abstract void drawTransition(@NonNull Canvas canvas, @NonNull int orientation, int from, int to, RectF rectFrom, RectF rectTo, float[] sizesFrom, float[] sizesTo, @FloatRange(from = 0.0, to = 1.0) float progress);
    }

    /**
     * One class serves both ViewPager and ViewPager2, driving the navigator's indices, progress
     * and offset from page callbacks.
     */
    static class PagerListener extends ViewPager2.OnPageChangeCallback implements ViewPager.OnPageChangeListener {
        private NavigatorView navigator;
        private View pagerView;
        private int scrollState;
        boolean ignoreCallbacks;

        PagerListener(@NonNull NavigatorView navigatorView) {
            this.navigator = navigatorView;
            ignoreCallbacks = false;
        }

        /**
         * Returns null after detachPager, which makes bindPager create a new listener.
         */
        static NavigatorView getNavigator(PagerListener pagerListener) {
            return pagerListener.navigator;
        }

        void attachPager(View pager) {
            if (pager == pagerView || navigator == null) {
                return;
            }
            // The old pager's listener is removed before the new one is added, so only one pager
            // reports.
            removePagerListener();
            if (pager != null) {
                if (pager instanceof ViewPager) {
                    ViewPager pagerNow = (ViewPager) pager;
                    pagerNow.addOnPageChangeListener(this);
                    // Syncs the navigator to the pager's current page without animation.
                    navigator.setCurrentItem(pagerNow.getCurrentItem(), false);
                } else if (pager instanceof ViewPager2) {
                    ViewPager2 pagerNow = (ViewPager2) pager;
                    pagerNow.registerOnPageChangeCallback(this);
                    navigator.setCurrentItem(pagerNow.getCurrentItem(), false);
                } else {
                    throw new RuntimeException("Only support ViewPager,ViewPager2 View");
                }
            }
            pagerView = pager;
        }

        void detachPager() {
            removePagerListener();
            pagerView = null;
            // Clearing navigator stops all later callbacks from touching the view.
            navigator = null;
        }

        void removePagerListener() {
            if (pagerView != null) {
                if (pagerView instanceof ViewPager) {
                    ((ViewPager) pagerView).removeOnPageChangeListener(this);
                } else if (pagerView instanceof ViewPager2) {
                    ((ViewPager2) pagerView).unregisterOnPageChangeCallback(this);
                }
            }
        }

        boolean selectPage(int item, boolean smooth) {
            // The flag becomes true only when this call actually moves the pager; its callbacks
            // are then ignored until the pager returns to idle.
            ignoreCallbacks = false;
            if (navigator == null || pagerView == null || item < 0) {
                return ignoreCallbacks;
            }
            if (pagerView instanceof ViewPager) {
                ViewPager pagerNow = (ViewPager) pagerView;
                if (pagerNow.getAdapter() != null && pagerNow.getCurrentItem() != item && item < pagerNow.getAdapter().getCount()) {
                    ignoreCallbacks = true;
                    pagerNow.setCurrentItem(item, smooth);
                }
            } else if (pagerView instanceof ViewPager2) {
                ViewPager2 pagerNow = (ViewPager2) pagerView;
                if (pagerNow.getAdapter() != null && pagerNow.getCurrentItem() != item && item < pagerNow.getAdapter().getItemCount()) {
                    ignoreCallbacks = true;
                    pagerNow.setCurrentItem(item, smooth);
                }
            }
            return ignoreCallbacks;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The end of a pager scroll re-enables the callbacks that selectPage suppressed.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                ignoreCallbacks = false;
            }
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (ignoreCallbacks || navigator == null || navigator.adapter == null || navigator.adapter.getCount() <= 0) {
                return;
            }
            // Pager offsets are ignored while the navigator runs its own animation.
            if (navigator.scroller != null && !navigator.scroller.isFinished()) {
                return;
            }
            float progress;
            // A near-zero offset means the pager has settled, so both indices equal position.
            // Otherwise backward movement (position below previousIndex) runs from position + 1 to
            // position with progress 1 - offset, and forward movement runs from position to
            // position + 1. Example: position 2 and offset 0.25 moving forward give previous 2,
            // current 3, progress 0.25. previousIndex is left alone when scrollState equals 3.
            if (positionOffset > -0.0001f && positionOffset < 0.0001f) {
                progress = 1;
                navigator.currentIndex = position;
                navigator.previousIndex = position;
            } else if (position < navigator.previousIndex) {
                progress = 1f - positionOffset;
                if (scrollState != 3) {
                    navigator.previousIndex = position + 1;
                }
                navigator.currentIndex = position;
            } else {
                progress = positionOffset;
                if (scrollState != 3) {
                    navigator.previousIndex = position;
                }
                navigator.currentIndex = position + 1;
            }
            int softProgress = Math.abs(navigator.currentIndex - navigator.previousIndex);
            // For jumps across several pages, progress is rescaled so the span is covered.
            // Example: distance 3 and page progress 0.5 give (3 - 1 + 0.5) / 3 ≈ 0.833.
            navigator.progress = softProgress >= 2 ? ((softProgress - 1 + progress) * 1f / softProgress) : progress;
            navigator.offset = navigator.computeOffset();
            navigator.postInvalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Page selections are forwarded only when not caused by selectPage.
            if (ignoreCallbacks || navigator == null || navigator.onItemListener == null) {
                return;
            }
            navigator.onItemListener.onItemSelected(navigator, navigator.adapter, position);
        }
    }

    /**
     * Pairs the sizes from measureItem with bounds that layout fills in place; the static
     * accessors return the live objects.
     */
    public static class Item {
        private float[] sizes;
        private final RectF bounds = new RectF();

        public Item(float[] sizes) {
            this.sizes = sizes;
        }

        public static RectF getBounds(Item item) {
            return item.bounds;
        }

        public static float[] getSizes(Item item) {
            return item.sizes;
        }

        void layout(float left, float top, float right, float bottom) {
            bounds.set(left, top, right, bottom);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface GravityDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeDef {
    }

    /**
     * currentIndex and previousIndex hold this value until an item is selected.
     */
    public static final int NO_POSITION = -1;
    public static final int MODE_AUTO = 0;
    public static final int MODE_SCROLL = 1;
    public static final int MODE_FIT = 2;

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    public static final int GRAVITY_SPREAD = 0;
    public static final int GRAVITY_CENTER = 1;
}
