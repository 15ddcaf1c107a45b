/*
 * Lays out visible children from left to right in rows, and wraps to a new row when the next child
 * would pass the end padding edge, unless singleLine is set. onMeasure measures each child and
 * does the same kind of walk to find the total content width and height, which resolveMeasuredSize
 * then fits to the parent's spec. onLayout repeats the walk with the measured sizes to place the
 * children, and mirrors their positions in right-to-left layouts. The gaps come from itemSpacing
 * and lineSpacing, which are read from the FlowLayout styleable attributes at construction or set
 * later.
 */
package com.mh.shortx.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

import com.mh.shortx.R;

public class FlowLayout extends ViewGroup
{
    /**
     * Vertical gap in pixels between the lowest bottom of the rows so far and the top of the next
     * row.
     */
    public int lineSpacing;
    /**
     * Horizontal gap in pixels added after each child; measured width never includes the trailing
     * gap, because width is taken from each child's right edge.
     */
    public int itemSpacing;
    /**
     * When true no child wraps, so all children stay in one row and can extend past the end edge.
     */
    public boolean singleLine = false;

    /**
     * EXACTLY forces the parent's size and AT_MOST caps the content size, e.g. content 500 with
     * at-most 400 gives 400. UNSPECIFIED or any other mode returns the content size.
     */
    public static int resolveMeasuredSize(final int size, final int mode, final int measured) {
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(measured, size);
            case MeasureSpec.UNSPECIFIED:
            default:
                return measured;
        }
    }

    public FlowLayout(@NonNull Context context) {
        this(context, null);
    }

    public FlowLayout(@NonNull Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FlowLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readAttributes(context, attrs);
    }

    // 设置单行显示
    public void setSingleLine(boolean single)
    {
        // Only stores the flag; it takes effect on the next measure and layout pass.
        this.singleLine = single;
    }

    public boolean isSingleLine()
    {
        return this.singleLine;
    }

    public final void readAttributes(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FlowLayout, 0, 0);
        // Index 1 of the styleable feeds lineSpacing and index 0 feeds itemSpacing, both
        // defaulting to 0 pixels; recycle must come after both reads.
        lineSpacing = typedArray.getDimensionPixelSize(1, 0);
        itemSpacing = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        final int layoutDirection = ViewCompat.getLayoutDirection(this);
        final boolean isRtl = layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL;
        // In right-to-left layouts the paddings swap so that x counts from the start edge; the
        // mirroring itself happens only in the layout call below.
        final int paddingLeft = isRtl ? getPaddingRight() : getPaddingLeft();
        final int paddingRight = isRtl ? getPaddingLeft() : getPaddingRight();
        // Tracks the lowest bottom of any child placed so far, starting at the top padding, so a
        // new row begins below the tallest earlier child and not just below the last one.
        int childBottom = getPaddingTop();
        // Usable end edge in this view's own coordinates, e.g. width 300 with end padding 10 gives
        // 290.
        final int maxRight = r - l - paddingRight;
        int x = paddingLeft;
        int y = childBottom;
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);
            if (view.getVisibility() == GONE) {
                continue;
            }
            int startMargin = 0;
            int endMargin = 0;
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                final MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
                startMargin = MarginLayoutParamsCompat.getMarginStart(marginLayoutParams);
                endMargin = MarginLayoutParamsCompat.getMarginEnd(marginLayoutParams);
            }
            // E.g. maxRight 290, x 200, no margin and width 100: 300 > 290, so the child moves to
            // the next row at the start padding.
            if (!singleLine && x + startMargin + view.getMeasuredWidth() > maxRight) {
                // 换行：下一行从已放置子视图的最低底部加行距开始
                y = childBottom + lineSpacing;
                x = paddingLeft;
            }

            final int childLeft = x + startMargin;
            final int childRight = childLeft + view.getMeasuredWidth();
            final int viewBottom = y + view.getMeasuredHeight();
            childBottom = Math.max(childBottom, viewBottom);
            if (isRtl)
            {
                // Mirrors the left-to-right span about maxRight, e.g. childLeft 10 and width 50
                // with maxRight 290 become 230 to 280.
                view.layout(maxRight - childRight, y, maxRight - x - startMargin, viewBottom);
            }
            else
            {
                view.layout(childLeft, y, childRight, viewBottom);
            }
            // Moves past both margins, the child and itemSpacing to the start of the next slot.
            x += startMargin + endMargin + view.getMeasuredWidth() + itemSpacing;
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Without an upper bound the usable width is unlimited, so children effectively never wrap
        // during measuring.
        final int maxWidth = widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY ? widthSize : Integer.MAX_VALUE;

        int x = getPaddingLeft();
        int y = getPaddingTop();
        final int maxRight = maxWidth - getPaddingRight();

        int childWidth = 0;
        int childHeight = getPaddingTop();

        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);
            if (view.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts only this view's padding, not the child's margins; the
            // resulting measured sizes are what onLayout reads later.
            measureChild(view, widthMeasureSpec, heightMeasureSpec);

            int leftMargin = 0;
            int rightMargin = 0;
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                final MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
                // Uses plain left and right margins, while onLayout uses start and end margins;
                // the two agree in left-to-right layouts.
                leftMargin = marginLayoutParams.leftMargin;
                rightMargin = marginLayoutParams.rightMargin;
            }

            if (x + leftMargin + view.getMeasuredWidth() > maxRight && !isSingleLine()) {
                x = getPaddingLeft();
                // The next row starts lineSpacing below the lowest measured bottom so far.
                y = childHeight + lineSpacing;
            }
            final int childRight = x + leftMargin + view.getMeasuredWidth();

            childHeight = Math.max(childHeight, y + view.getMeasuredHeight());
            if (childRight > childWidth) {
                childWidth = childRight;
            }
            x += leftMargin + rightMargin + view.getMeasuredWidth() + itemSpacing;

            // Only the right margin of the last child index is added; if that child is GONE the
            // loop skipped it and nothing is added.
            if (i == getChildCount() - 1)
            {
                childWidth += rightMargin;
            }
        }

        // Adds the trailing paddings, e.g. a content bottom of 120 plus bottom padding 8 gives
        // 128, before the parent's mode is applied.
        final int measureWidth = childWidth + getPaddingRight();
        final int measureHeight = childHeight + getPaddingBottom();

        setMeasuredDimension(resolveMeasuredSize(widthSize, widthMode, measureWidth), resolveMeasuredSize(heightSize, heightMode, measureHeight));
    }

    /**
     * Stores the value without requesting layout, so the new gap shows on the next pass.
     */
    public void setItemSpacing(final int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public void setLineSpacing(final int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }
}
