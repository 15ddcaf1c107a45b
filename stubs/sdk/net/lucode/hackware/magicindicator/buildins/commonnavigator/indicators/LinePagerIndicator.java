// Stand-in for the MagicIndicator library, which is not served: a rounded line at the bottom that slides under the titles as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

import geometry.Rect2;
import magicindicator.core.IndicatorAnimator;
import navigator.PagerIndicator;

public class LinePagerIndicator extends View implements PagerIndicator {

    /** The line is as wide as the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line has a fixed width, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final float lineWidth;
    private int mode = MODE_EXACTLY;
    private float lineHeight;
    private float roundRadius;
    private int[] colors = new int[0];
    private List<Rect2> positions;

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 12 * density;
    }

    /**
     * This stub stores any mode without a check, starts in MODE_EXACTLY, has no MODE_MATCH_EDGE,
     * and draws every mode other than MODE_WRAP_CONTENT as MODE_EXACTLY. MagicIndicator's
     * LinePagerIndicator throws IllegalArgumentException for an unsupported mode and defaults to
     * MODE_MATCH_EDGE, where the line spans the whole title.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setColors(int... colors) {
        this.colors = colors == null ? new int[0] : colors;
    }

    @Override
    public void setPositionData(List<Rect2> positionsInfo) {
        positions = positionsInfo;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        Rect2 current = IndicatorAnimator.getPositionData(positions, position);
        Rect2 next = IndicatorAnimator.getPositionData(positions, Math.min(position + 1, positions.size() - 1));
        float currentLeft, currentRight, nextLeft, nextRight;
        if (mode == MODE_WRAP_CONTENT) {
            currentLeft = current.innerLeft;
            currentRight = current.innerRight;
            nextLeft = next.innerLeft;
            nextRight = next.innerRight;
        } else {
            currentLeft = current.getCenterX() - lineWidth / 2;
            currentRight = current.getCenterX() + lineWidth / 2;
            nextLeft = next.getCenterX() - lineWidth / 2;
            nextRight = next.getCenterX() + lineWidth / 2;
        }
        line.left = currentLeft + (nextLeft - currentLeft) * positionOffset;
        line.right = currentRight + (nextRight - currentRight) * positionOffset;
        line.bottom = getHeight();
        line.top = getHeight() - lineHeight;
        if (colors.length > 0) {
            int from = colors[Math.abs(position) % colors.length];
            int to = colors[Math.abs(position + 1) % colors.length];
            paint.setColor((Integer) evaluator.evaluate(positionOffset, from, to));
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
