/*
 * Runs a splash screen on views taken from an activity's layout. It loads an icon and a footer
 * from remote URLs in a SplashBean or from local resources, then calls NextListener.next when a
 * handler delay, the five-second countdown or the skip button fires. A bean with a click URL makes
 * the icon clickable through UrlCommandDispatcher and starts the countdown, and release cancels
 * pending timing.
 */
package app.splash2;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.command.UrlCommandDispatcher;
import app.imageloader.LoaderProvider;
import app.timer.CountdownTimer;

import cn.quavatro.core.R;
import cn.quavatro.core.bean.core.SplashBean;

public class SplashView implements CountdownTimer.TickListener, LoaderProvider {
    public static final int DEFAULT_DELAY = 2500;
    /**
     * Counts down five seconds in one-second steps; onTick relabels the skip button and onFinish
     * advances.
     */
    public final CountdownTimer countdown = new CountdownTimer(5 * 1000, 1000, this);
    public TextView markView;
    public ImageView iconView, footerView;
    public TextView skipButton;
    public ViewGroup iconContainer, bottomContainer, adContainer;
    public NextListener listener;
    public Handler handler;
    /**
     * Set only by onAdClicked; it gates releaseIfClicked and skipIfClicked.
     */
    public boolean skipClicked = false;
    /**
     * Used only by showDefaultImagesAndTimer; the no-URL path in showSplash waits a fixed 2500 ms
     * instead.
     */
    public int delayMillis = DEFAULT_DELAY;

    public SplashView(Activity activity, NextListener nextListener) {
        handler = new Handler();
        iconContainer = activity.findViewById(R.id.id_splash_icon_container);
        bottomContainer = activity.findViewById(R.id.id_splash_bottom_container);
        skipButton = activity.findViewById(R.id.adview_btn);
        markView = activity.findViewById(R.id.adview_mark);
        adContainer = activity.findViewById(R.id.ad_container);
        listener = nextListener;
        // Skip stays invisible until a clickable splash or fadeOutIcon shows it, and the mark
        // stays gone until a bean supplies text.
        skipButton.setVisibility(View.INVISIBLE);
        markView.setVisibility(View.GONE);
        skipButton.setOnClickListener(this::onSkipClicked);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division gives whole seconds remaining, so 4300 ms shows 4s.
        if (skipButton != null) skipButton.setText("马上跳过 (" + (millisUntilFinished / 1000) + "s)");
    }

    public void release() {
        if (adContainer != null) adContainer.removeAllViews();
        if (countdown != null) countdown.cancel();
        if (handler != null) {
            // A null token removes every pending callback, so delayed onDelayExpired or
            // onNoUrlDelayExpired calls can no longer reach the listener.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public ViewGroup getBottomContainer() {
        return bottomContainer;
    }

    public ViewGroup getIconContainer() {
        return iconContainer;
    }

    public TextView getSkipButton() {
        return skipButton;
    }

    public final void onSkipClicked(View v) {
        if (listener != null) listener.next();
    }

    public final void onDelayExpired() {
        if (listener != null) listener.next();
    }

    public final void onAdClicked(View v) {
        // The flag is set before dispatching, so releaseIfClicked and skipIfClicked see it on any
        // later call.
        skipClicked = true;
        UrlCommandDispatcher.getInstance().onClick(v);
    }

    public final void onNoUrlDelayExpired() {
        if (listener != null) listener.next();
    }

    public void releaseIfClicked() {
        if (skipClicked) release();
    }

    @Override
    public void onFinish() {
        if (listener != null) listener.next();
    }

    public void skipIfClicked() {
        if (skipClicked && listener != null) listener.next();
    }

    public void setDelay(int delay) {
        this.delayMillis = delay;
    }

    public final void loadImage(String name, Uri uri, boolean isVideo) {
        if (uri == null) {
            return;
        }
        ImageView target = null;
        // Only icon and footer have slots, and other names load nothing. Each slot's view is
        // created once, added at -1 by -1 size, then reused.
        if ("icon".equals(name)) {
            if (iconView == null) {
                iconView = getImageLoader().loadSized(iconContainer, -1, -1, 999999.0F);
                iconContainer.addView(iconView, -1, -1);
            }
            target = iconView;
        } else if ("footer".equals(name)) {
            if (footerView == null) {
                footerView = getImageLoader().loadSized(bottomContainer, -1, -1, 999999.0F);
                bottomContainer.addView(footerView, -1, -1);
            }
            target = footerView;
        }
        if (target != null) {
            getImageLoader().loadUri(target, uri, 999999.0F, isVideo);
        }
    }

    public void fadeOutIcon() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(iconContainer, "alpha", 1f, 0f);
        animator.setDuration(800);
        animator.start();
        skipButton.setVisibility(View.VISIBLE);
    }

    public void showDefaultImages(Context context, int iconResource, int footerResource) {
        showDefaultImagesAndTimer(context, iconResource, footerResource, true);
    }

    public void showDefaultImagesAndTimer(Context context, int iconResource, int footerResource, boolean hasNext) {
        if (iconResource != 0) loadImage("icon", Uri.parse("res://" + context.getPackageName() + "/" + iconResource), false);
        if (footerResource != 0) loadImage("footer", Uri.parse("res://" + context.getPackageName() + "/" + footerResource), false);
        // With hasNext the listener is called after delayMillis, which is 2500 ms unless setDelay
        // changed it.
        if (hasNext) handler.postDelayed(this::onDelayExpired, delayMillis);
    }

    public void showSplash(Context context, SplashBean bean, int iconRes, int footerRes) {
        // A missing or invalid bean falls back to the resource images and the delayMillis timer.
        if (bean == null || !bean.isValid()) {
            showDefaultImages(context, iconRes, footerRes);
            return;
        }
        // Any header starting with http, including https, loads remotely and is flagged as video
        // when its lowercase text contains .gif; otherwise the icon resource is used if non-zero.
        if (bean.getHeader() != null && bean.getHeader().startsWith("http"))
            loadImage("icon", Uri.parse(bean.getHeader()), bean.getHeader().toLowerCase().contains(".gif"));
        else if (iconRes != 0)
            loadImage("icon", Uri.parse("res://" + context.getPackageName() + "/" + iconRes), false);
        if (bean.getFooter() != null && bean.getFooter().startsWith("http"))
            loadImage("footer", Uri.parse(bean.getFooter()), bean.getFooter().toLowerCase().contains(".gif"));
        else if (footerRes != 0)
            loadImage("footer", Uri.parse("res://" + context.getPackageName() + "/" + footerRes), false);
        if (!TextUtils.isEmpty(bean.getMark())) {
            markView.setText(bean.getMark());
            markView.setVisibility(View.VISIBLE);
        }
        // iconView exists only if an icon was loaded, so without it or without a URL the splash
        // advances after a fixed 2500 ms; otherwise the countdown runs and the icon's tag holds
        // the URL for the dispatcher.
        if (!TextUtils.isEmpty(bean.getUrl()) && iconView != null) {
            countdown.start();
            iconView.setTag(R.id.url, bean.getUrl());
            iconView.setOnClickListener(this::onAdClicked);
            skipButton.setVisibility(View.VISIBLE);
        } else handler.postDelayed(this::onNoUrlDelayExpired, 2500);
    }

    public interface NextListener {
        void next();
    }
}
