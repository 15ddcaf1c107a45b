/*
 * Shows and removes a dimming overlay. show builds a MaskView, adds a view for each component that
 * supplies one, attaches it over the activity's decor view and reports onShown. dismiss detaches
 * it and reports onDismiss. On every layout and draw the mask finds the target rectangle in its
 * own coordinates, cuts it out of the dim fill with an even-odd path, and places each component
 * view beside it by anchor, fit and dp offsets.
 */
package cn.quavatro.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (written for the build; the guide library is not served): a full-screen overlay on the
 * activity's decor view that dims everything except the target view and shows the components
 * beside it. Built by {@link GuideBuilder}.
 */
public class Guide {

    final GuideBuilder config;
    GuideBuilder.OnVisibilityChangedListener callback;
    /**
     * Non-null exactly while the overlay is shown; show and dismiss both test it.
     */
    MaskView maskView;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    public void setCallback(GuideBuilder.OnVisibilityChangedListener callback) {
        this.callback = callback;
    }

    /** Adds the overlay to the activity's decor view; a guide already showing is left as it is. */
    public void show(Activity activity) {
        if (activity == null || maskView != null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new MaskView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A component whose getView returns null is skipped in both lists, so child i and
        // placed[i] stay paired.
        for (Component component : config.components) {
            View view = component.getView(inflater);
            if (view == null) continue;
            maskView.addView(view);
            maskView.placed.add(component);
        }
        // A tap anywhere on the mask, the cut-out included, dismisses only when autoDismiss is
        // set; otherwise the tap is just absorbed.
        maskView.setOnClickListener(v -> {
            if (config.autoDismiss) dismiss();
        });
        decor.addView(maskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (callback != null) callback.onShown();
    }

    /** Removes the overlay; does nothing when the guide is not showing. */
    public void dismiss() {
        MaskView view = maskView;
        if (view == null) return;
        // The field is cleared before removal and the callback, so a second dismiss, even one made
        // from onDismiss, returns at once.
        maskView = null;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (callback != null) callback.onDismiss();
    }

    /** The overlay: dims around the target rectangle and lays the components out beside it. */
    class MaskView extends ViewGroup {
        /**
         * Components in the same order as the child views; onLayout pairs them by index.
         */
        final List<Component> placed = new ArrayList<>();
        final RectF target = new RectF();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path path = new Path();
        final int[] location = new int[2];

        MaskView(Context context) {
            super(context);
            // A ViewGroup skips onDraw unless this flag is cleared, and without onDraw no dimming
            // is painted.
            setWillNotDraw(false);
            // Being clickable makes the mask consume touches, so the screen underneath gets none
            // while the guide shows.
            setClickable(true);
            paint.setColor(Color.argb(config.alpha, 0, 0, 0));
        }

        /**
         * Converts dp to pixels, so at density 3, dp(8) is 24 px.
         */
        float dp(int value) {
            return value * getResources().getDisplayMetrics().density;
        }

        /** The target's bounds in this view's coordinates, grown by the paddings. */
        void updateTarget() {
            View view = config.targetView;
            if (view == null || !view.isShown()) {
                // A missing or hidden target collapses to an empty rect at the centre. Components
                // then sit around the middle and no hole is cut.
                target.set(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, getHeight() / 2f);
                return;
            }
            view.getLocationInWindow(location);
            float left = location[0], top = location[1];
            getLocationInWindow(location);
            left -= location[0];
            // Subtracting the mask's own window position turns the target's window position into
            // the mask's coordinates.
            top -= location[1];
            target.set(left - config.paddingLeft, top - config.paddingTop,
                    left + view.getWidth() + config.paddingRight,
                    top + view.getHeight() + config.paddingBottom);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(w, h);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams lp = child.getLayoutParams();
                child.measure(spec(lp.width, w), spec(lp.height, h));
            }
        }

        int spec(int size, int max) {
            // Fixed sizes and MATCH_PARENT are exact. WRAP_CONTENT, and any other negative value,
            // may take up to the whole mask.
            if (size >= 0) return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            if (size == LayoutParams.MATCH_PARENT) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
            return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The target is recomputed at each layout so components follow it if it has moved.
            updateTarget();
            for (int i = 0; i < getChildCount() && i < placed.size(); i++) {
                View child = getChildAt(i);
                Component component = placed.get(i);
                int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
                float x, y;
                int anchor = component.getAnchor();
                int fit = component.getFitPosition();
                if (anchor == Component.ANCHOR_LEFT || anchor == Component.ANCHOR_RIGHT) {
                    // LEFT puts the child's right edge on the target's left, RIGHT its left edge
                    // on the target's right. fit then aligns it vertically.
                    x = anchor == Component.ANCHOR_LEFT ? target.left - cw : target.right;
                    y = fit(fit, target.top, target.bottom, ch);
                } else if (anchor == Component.ANCHOR_TOP || anchor == Component.ANCHOR_BOTTOM) {
                    y = anchor == Component.ANCHOR_TOP ? target.top - ch : target.bottom;
                    x = fit(fit, target.left, target.right, cw);
                } else {
                    x = fit(fit, target.left, target.right, cw);
                    y = fit(fit, target.top, target.bottom, ch);
                }
                // Offsets are in dp and rounded after the move, so an X offset of 4 at density 2
                // shifts the child 8 px.
                int left = Math.round(x + dp(component.getXOffset()));
                int top = Math.round(y + dp(component.getYOffset()));
                child.layout(left, top, left + cw, top + ch);
            }
        }

        float fit(int fit, float start, float end, int size) {
            // For a range of 100 to 300 and a size of 80, END gives 220 and CENTER 160. START and
            // any unknown value give 100.
            if (fit == Component.FIT_END) return end - size;
            if (fit == Component.FIT_CENTER) return (start + end - size) / 2f;
            return start;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            updateTarget();
            // The hole's corner radius is the larger of config.corner and highlightStyle converted
            // from dp.
            float radius = Math.max(config.corner, dp(config.highlightStyle));
            path.reset();
            // Even-odd fill leaves the inner target rect unpainted inside the full-screen rect,
            // which makes the hole.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // The centred fallback rect is empty, so no hole is added and the whole screen is
            // dimmed.
            if (config.targetView != null && !target.isEmpty()) {
                path.addRoundRect(target, radius, radius, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }
    }
}
