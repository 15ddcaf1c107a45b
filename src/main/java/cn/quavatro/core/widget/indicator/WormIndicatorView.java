/*
 * Draws a row of rounded dots for a ViewPager. During a swipe, the two dots on either side of it
 * trade an extra width of itemSize * widthRatio in proportion to the scroll offset. Size and color
 * come from XML attributes or from the defaults in init. updatePages must be called with the page
 * count and start page, because pageCount starts at -1 and nothing is drawn or measured below one
 * page. setViewPager only registers this view as a listener: onPageScrolled stores position and
 * offset and redraws, onPageSelected stores the selection, and onDraw reads all three.
 */
package cn.quavatro.core.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.R;

import app.util.AppUtils;

/**
 * 蠕虫式页面指示器, 翻页时当前点与相邻点的宽度随滑动偏移渐变
 */
public class WormIndicatorView extends View implements ViewPager.OnPageChangeListener {

    /**
     * Shared by every dot, so all dots have the one color set in init.
     */
    public Paint paint;
    /**
     * These -1 placeholders are overwritten in init, which every constructor calls.
     */
    public float widthRatio = -1;

    public int itemSize = -1;
    public int itemMargin = -1;
    public int pageCount = -1;
    public int selectedPosition = -1;
    /**
     * Set only by onPageScrolled; onDraw compares it with selectedPosition to tell a forward swipe
     * from a backward one.
     */
    public int scrollPosition = -1;
    /**
     * Fraction from ViewPager in [0,1) of how far the page to the right of scrollPosition has
     * moved in.
     */
    public float scrollOffset = 0;

    public WormIndicatorView(Context context) {
        super(context);
        init(context, null);
    }

    public WormIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public WormIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WormIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Defaults are set first, so any attribute left out of the XML keeps them; the int casts
     * truncate the dimensions to whole pixels.
     */
    private void init(Context context, AttributeSet attributeSet){
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.widthRatio = 1.5F;
        this.itemSize = AppUtils.dpToPx(8);
        this.itemMargin = AppUtils.dpToPx(3.6F);
        if(attributeSet != null) {
            // The TypedArray is recycled below and must not be read after that.
            TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.WormIndicatorView);
            this.widthRatio = array.getFloat(R.styleable.WormIndicatorView_wormWidget, this.widthRatio);
            this.itemSize = (int) array.getDimension(R.styleable.WormIndicatorView_WormSize, this.itemSize);
            this.itemMargin = (int) array.getDimension(R.styleable.WormIndicatorView_WormMargin, this.itemMargin);
            int color = array.getColor(R.styleable.WormIndicatorView_WormColor, 0xFFFF0000);
            this.paint.setColor(color);
            array.recycle();
        }else{
            this.paint.setColor(0xFFFF0000);
        }
    }

    /**
     * Removing first keeps a repeated call from registering this listener twice; the pager's
     * adapter is not read, so updatePages is still needed for the count.
     */
    public WormIndicatorView setViewPager(ViewPager pager){
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        return this;
    }

    public void updatePages(int pages, int selected){
        this.pageCount = pages;
        this.selectedPosition = selected;
        // The measured size depends on the page count.
        this.requestLayout();
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.pageCount < 1){
            return ;
        }

        // A corner radius of half the height makes each dot a circle, or a pill once widened.
        float r = this.itemSize / 2F;

        // A single page has no neighbour to hand width to, so its dot is drawn with the full extra
        // width and never changes while scrolling.
        if(this.pageCount == 1){
            float left = this.getPaddingLeft();
            float end = left + this.itemSize + this.itemSize * this.widthRatio;
            canvas.drawRoundRect(new RectF(left, this.getPaddingTop(), end, this.getPaddingTop() + this.itemSize), r, r, this.paint);
            return ;
        }

        int min = 0;
        int max = 0;

        // A forward swipe from page s gives scrollPosition s, so dot s shrinks and s+1 grows with
        // the offset. A backward swipe gives s-1 with the offset falling from 1, so dot s shrinks
        // and s-1 grows. Once onPageSelected moves selectedPosition to s+1 mid-swipe, the else
        // branch names the same pair, so the widths do not jump.
        if(this.scrollPosition == this.selectedPosition){
            // On the last page the modulo wraps max to dot 0; with the offset at 0 that dot gets
            // no extra width.
            max = (this.selectedPosition + 1) % pageCount ;
            min = (this.selectedPosition ) % pageCount;
        }else {
            max = (this.selectedPosition ) % pageCount;
            // When selectedPosition is 0, Java's remainder keeps the sign, so min is -1 and
            // matches no dot.
            min = (this.selectedPosition - 1) % pageCount;
        }

        float left = this.getPaddingLeft();
        for(int i = 0; i < this.pageCount; i ++){
            float size = this.itemSize;
            if(i == max){
                // Take itemSize 16, widthRatio 1.5 and offset 0.4: the max dot is 16 + 24*0.4 =
                // 25.6 and the min dot is 16 + 24*0.6 = 30.4. Their extra widths always sum to 24,
                // the amount onMeasure reserves.
                size = this.itemSize + this.itemSize * this.widthRatio * this.scrollOffset;
            }else if(i == min){
                size = this.itemSize + this.itemSize * this.widthRatio * (1F - this.scrollOffset);
            }
            float end = left + size;
            canvas.drawRoundRect(new RectF(left, this.getPaddingTop(), end, this.getPaddingTop() + this.itemSize), r, r, this.paint);
            left = end + this.itemMargin;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST and UNSPECIFIED both get the content size. For example, 3 pages with itemSize
        // 16, margin 7 and ratio 1.5 give 48 + 14 + 24 = 86, plus horizontal padding.
        if(widthMode != MeasureSpec.EXACTLY) {
            if(this.pageCount > 0) {
                widthSize = (int) (this.itemSize * this.pageCount + this.itemMargin * (this.pageCount - 1) + this.itemSize * this.widthRatio + this.getPaddingLeft() + this.getPaddingRight());
            }else{
                widthSize = this.getPaddingLeft() + this.getPaddingRight();
            }
        }

        if(heightMode != MeasureSpec.EXACTLY) {
            if(this.pageCount > 0) {
                heightSize = this.itemSize + this.getPaddingTop() + this.getPaddingBottom();
            }else{
                heightSize = this.getPaddingTop() + this.getPaddingBottom();
            }
        }
        this.setMeasuredDimension(widthSize, heightSize);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.scrollPosition = position;
        this.scrollOffset = positionOffset;
        // The drawing of a single page does not depend on the offset, so the redraw is skipped.
        if(this.pageCount > 1)
            this.invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // No redraw here; the next onPageScrolled call draws with the new selection.
        this.selectedPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
