/*
 * Draws a pill-shaped toggle with a round white knob and flips its state on click. setChecked
 * changes the checked field, then redraws and notifies the listener; onClick goes through it as
 * well. The preferred size is 48 by 28 dp and the drawing stays inside the padding. A disabled
 * switch is drawn at half opacity and ignores clicks.
 */
package cn.quavatro.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换选中状态，状态改变时回调 OnCheckedChangeListener
 */
public class SwitchButton extends View implements View.OnClickListener {

    public static final int COLOR_ON = Color.parseColor("#4CD964");
    public static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    /**
     * Assigning this field directly skips both the redraw and the listener; setChecked does both.
     */
    public boolean checked;
    public OnCheckedChangeListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view is its own click listener. A later setOnClickListener call replaces it and
        // stops the toggling.
        setOnClickListener(this);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * 状态有变化时重绘并回调监听
     */
    public void setChecked(boolean checked) {
        // Setting the current value again returns early, so the listener only hears real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        // The field is updated before the call, so isChecked inside the callback already gives the
        // new value. Calls from code notify the listener just like clicks.
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Touches on a disabled view do not click, but performClick called from code still reaches
        // here, so the check stops that toggle too.
        if (isEnabled()) {
            setChecked(!checked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The alpha in onDraw depends on isEnabled, so the switch is redrawn.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize takes the preferred size unless the spec is EXACTLY or a smaller AT_MOST. At
        // density 2 that is 96 by 56 px. Padding is not added to it.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // When the padding takes up all the space, nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        // A corner radius of half the inner height makes both ends semicircles.
        float r = h / 2F;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        // The knob's centre sits one radius in from the right end when checked, from the left end
        // otherwise.
        float cx = checked ? rect.right - r : rect.left + r;
        // The knob is 2 dp smaller than the track's half height. With an inner height of 56 px at
        // density 2, r is 28 and the knob radius is 24.
        canvas.drawCircle(cx, rect.centerY(), r - 2 * getResources().getDisplayMetrics().density, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton switchButton, boolean checked);
    }
}
