/*
 * Shows a one-based position counter followed by a " / total" label in this LinearLayout,
 * animating the position digit when it changes. Both constructors build the child views through
 * initViews, which fills the two public fields. updateCount then uses the switcher's current
 * height to size the slide, so the slide only has a visible distance once the view has been laid
 * out.
 */
package com.mh.shortx.common.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mh.shortx.R;

/**
 * Simple view that shows the current position in the list, the
 * list size and animates the transitions between numbers.
 */
public class ItemsCountView extends LinearLayout {

    public TextView mTotalView;
    public TextSwitcher mIndexSwitcher;

    public ItemsCountView(Context context) {
        super(context);
        initViews(context);
    }

    public ItemsCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Joins a vertical slide and a fade into one set. Passing true makes both children share the
     * set's decelerate interpolator, and the duration is in milliseconds.
     */
    public final Animation createSlideFadeAnimation(int fromY, int toY, float fromAlpha, float toAlpha, int duration) {

        Animation slide = new TranslateAnimation(0, 0, fromY, toY);
        slide.setDuration(duration);
        Animation fade = new AlphaAnimation(fromAlpha, toAlpha);
        fade.setDuration(duration);
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(slide);
        set.addAnimation(fade);
        return set;

    }

    public final TextView createIndicatorView(Context context) {

        // These become the switcher's two alternating children. TextSwitcher takes only TextView
        // children, and the params are FrameLayout ones because the switcher is a FrameLayout.
        TextView textView = new TextView(context);
        textView.setTextAppearance(R.style.positionIndicatorCurrent);
        textView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        return textView;

    }

    public final void initViews(Context context) {

        // Each call adds a new switcher and total label to this layout and overwrites the fields,
        // so it runs once per constructor.
        mIndexSwitcher = new TextSwitcher(context);
        mIndexSwitcher.addView(createIndicatorView(context));
        mIndexSwitcher.addView(createIndicatorView(context));
        this.addView(mIndexSwitcher, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTotalView = new TextView(context);
        mTotalView.setTextAppearance(R.style.positionIndicator);
        this.addView(mTotalView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }


    @SuppressLint("SetTextI18n")
    public void updateCount(int newPosition, int oldPosition, int total) {
        mTotalView.setText(" / " + total);
        // The slide distance is three quarters of the switcher height, for example 40 px gives 30.
        int range = (int)(mIndexSwitcher.getHeight() * 0.75);
        // Moving forward, the new number drops in from above while the old one slides down and
        // fades. Moving back reverses this. Equal positions keep the animations from the previous
        // call.
        if (newPosition > oldPosition) {
            mIndexSwitcher.setInAnimation(createSlideFadeAnimation(-range, 0, 0f, 1f, 250));
            mIndexSwitcher.setOutAnimation(createSlideFadeAnimation(0, range, 1f, 0f, 250));
        } else if(oldPosition > newPosition) {
            mIndexSwitcher.setInAnimation(createSlideFadeAnimation(range, 0, 0f, 1f, 250));
            mIndexSwitcher.setOutAnimation(createSlideFadeAnimation(0, -range, 1f, 0f, 250));
        }
        // setText shows the other child, so position 0 displays as 1.
        mIndexSwitcher.setText("" + (newPosition + 1));
    }
}
