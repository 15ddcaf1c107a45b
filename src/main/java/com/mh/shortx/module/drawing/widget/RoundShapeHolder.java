package com.mh.shortx.module.drawing.widget;

import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Stand-in written from its callers: the rounded background of RoundFontTextView and
 * RoundImageView. Background colour, a thin border (colour 0 = none) and the corner radius in px;
 * the view's content is clipped to the same rounded outline.
 */
public class RoundShapeHolder {
    public final View view;
    public final GradientDrawable background = new GradientDrawable();
    public float radius;

    public RoundShapeHolder(View view) {
        this.view = view;
        view.setBackground(background);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setBorderColor(int color) {
        int width = color == 0 ? 0 : Math.max(1, Math.round(view.getResources().getDisplayMetrics().density));
        background.setStroke(width, color);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        background.setCornerRadius(radius);
        view.invalidateOutline();
    }
}
