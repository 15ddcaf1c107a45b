/*
 * Draws a ring progress indicator for a value from 0 to 100: an optional background ring, a
 * gradient arc that starts at the top and runs clockwise, and a dot at the arc's start. Progress
 * changes can be animated by a Tween; onDraw reads the tween's value, keeps invalidating until it
 * finishes, and tells a listener whenever the rounded drawn value changes. The ring rectangle
 * follows size, padding and stroke width, and the sweep shader is cached until the size or the
 * colors change. Progress is saved and restored inside a Bundle.
 */
package com.mh.shortx.module.drawing.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.mh.shortx.R;

import app.util.AppUtils;

import animation.Tween;

public class CircleProgressView extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(CircleProgressView progressView, int progress);
    }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final RectF rect = new RectF();
    /**
     * Ring thickness in pixels; values below 1 are replaced by 16dp during init.
     */
    public int strokeWidth;

    public int progress;
    public int backColor;
    /**
     * Gradient colors; the first is also the plain paint color and the dot color.
     */
    public int[] progressColors;
    /**
     * Built lazily by createShader and cleared on resize or color change, so it is rebuilt around
     * the new center.
     */
    public Shader shader;

    /**
     * Last rounded value sent to the listener; -1 makes the first drawn frame always notify.
     */
    public int lastProgress = -1;
    public final Tween progressAnimator = new Tween();

    public OnProgressChangeListener onProcessChangeListener;

    public CircleProgressView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    public final void initAttrs(Context context, @Nullable AttributeSet attrs) {
        backColor = 0xFFF6F6F6;

        int color1 = 0xFF00FFED;
        int color2 = 0xFFED00FF;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);

            strokeWidth = ta.getDimensionPixelOffset(4, 0);
            progress = ta.getInt(2, 0);

            backColor = ta.getColor(0, backColor);
            color1 = ta.getColor(3, color1);
            color2 = ta.getColor(1, color2);

            ta.recycle();
        }

        if (strokeWidth < 1) {
            strokeWidth = AppUtils.dpToPx(16.0F);
        }
        // Clamped like setProgress: 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, progress));

        this.progressColors = new int[]{color1, color2};

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    public final Shader createShader(float cx, float cy) {
        // SweepGradient needs at least two colors, so with one color no shader is made and the
        // plain paint color shows.
        if (shader == null && progressColors != null && progressColors.length > 1) {
            shader = new SweepGradient(cx, cy, progressColors, null);
        }

        return shader;
    }

    public final void updateRect(int w, int h) {
        rect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        // Insets by half the stroke so the stroke's outer edge stays inside the padding; a 200 px
        // wide view with no padding and a 16 px stroke gets an arc from 8 to 192.
        rect.inset(strokeWidth / 2f, strokeWidth / 2f);
    }

    public OnProgressChangeListener getOnProcessChangeListener() {
        return onProcessChangeListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (rect.isEmpty() || strokeWidth < 1) {
            return;
        }

        // Draws nothing when the ring would be narrower than its own stroke.
        if (rect.width() < strokeWidth || rect.height() < strokeWidth) {
            return;
        }

        float progressValue;

        // While the tween runs its current value is drawn; otherwise the stored target progress.
        if (progressAnimator.update()) {
            progressValue = progressAnimator.getValue();
        } else {
            progressValue = progress;
        }

        paint.setStyle(Paint.Style.STROKE);

        int saveCount = canvas.save();
        // Turning by -90 degrees moves angle 0 from the right side to the top, so arcs and the
        // gradient seam start at 12 o'clock.
        canvas.rotate(-90, rect.centerX(), rect.centerY());

        // From 99 up a full ring is drawn without the background ring.
        if (progressValue >= 99 && progressColors != null && progressColors.length > 0) {
            paint.setShader(createShader(rect.centerX(), rect.centerY()));
            paint.setColor(progressColors[0]);

            canvas.drawArc(rect, 0, 360, false, paint);

        } else {
            if (backColor != 0) {
                paint.setColor(backColor);
                canvas.drawArc(rect, 0, 360, false, paint);
            }

            if (progressColors != null && progressColors.length > 0) {
                paint.setShader(createShader(rect.centerX(), rect.centerY()));
                paint.setColor(progressColors[0]);

                // Sweep is the percentage of 360 degrees; 25 gives 90.
                canvas.drawArc(rect, 0, 360f * progressValue / 100f, false, paint);
            }
        }

        if (progressColors != null && progressColors.length > 0 && progressColors[0] != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(null);
            paint.setColor(progressColors[0]);

            // In the rotated canvas, rect.right at the vertical center is the top of the ring, so
            // the dot sits on the arc's start; its diameter is one more than the stroke.
            canvas.drawCircle(rect.right, rect.centerY(), (strokeWidth + 1) / 2f, paint);
        }
        canvas.restoreToCount(saveCount);

        // Rounds half up; 42.5 becomes 43.
        int last = (int) (progressValue + 0.5f);
        if (onProcessChangeListener != null && lastProgress != last) {
            lastProgress = last;
            onProcessChangeListener.onProgressChanged(this, lastProgress);
        }

        // Requests another frame so the animation advances on each draw until the tween finishes.
        if (!progressAnimator.isFinished()) {
            postInvalidate();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Only progress is restored here; the view's own state is taken from the "state" key
            // and passed up.
            this.progress = bundle.getInt("progress");
            state = bundle.getParcelable("state");
        }

        super.onRestoreInstanceState(state);
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("state", super.onSaveInstanceState());
        bundle.putInt("progress", progress);

        return bundle;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        shader = null;
        updateRect(w, h);
    }

    public void setBackColor(int backColor) {
        if (backColor != this.backColor) {
            this.backColor = backColor;
            postInvalidate();
        }
    }

    public void setOnProcessChangeListener(OnProgressChangeListener listener) {
        this.onProcessChangeListener = listener;
    }

    public void setProgress(int progress) {
        setProgress(progress, -1);
    }

    public void setProgressColors(int... colors) {
        if (this.progressColors != colors) {
            this.progressColors = colors;
            this.shader = null;
            postInvalidate();
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            paint.setStrokeWidth(this.strokeWidth = strokeWidth);
            // Uses the measured size; before measuring that is 0, and the rectangle is set again
            // on the next size change.
            updateRect(getMeasuredWidth(), getMeasuredHeight());

            postInvalidate();
        }
    }

    public synchronized void setProgress(int progress, int progressAnimDuration) {
        progress = Math.max(0, Math.min(100, progress));

        if (progress != this.progress) {
            if (progressAnimDuration > 0) {
                // If an animation is still running, the new one starts from its current value
                // instead of the old target, so the arc does not jump.
                progressAnimator.start(progressAnimator.isFinished() ? this.progress : (int) progressAnimator.getValue(), progress, progressAnimDuration);
            } else {
                // With no duration any running animation is stopped, so onDraw shows the new value
                // at once.
                progressAnimator.setFinished(true);
            }

            this.progress = progress;
            postInvalidate();
        }
    }
}
