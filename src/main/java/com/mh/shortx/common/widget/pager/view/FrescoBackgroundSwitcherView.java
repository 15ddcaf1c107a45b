/*
 * An ImageSwitcher that shows a blurred background image and slides and fades it in from the left
 * or right. loadImage first checks BitmapCache. On a miss it fetches through Fresco, copies the
 * decoded bitmap, blurs it on an IO thread while caching the result under the URL, and sends it on
 * the main thread through a BitmapReference to updateBitmap. updateBitmap picks the in and out
 * animations for the direction, fills the hidden child and switches to it. It also flips the
 * drawing order so the incoming child is drawn on top. Detaching releases the cache, drops the
 * animations and resets the current reference.
 */
package com.mh.shortx.common.widget.pager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;

import com.mh.shortx.common.cache.BitmapCache;

import io.reactivex.annotations.NonNull;

import io.reactivex.functions.Function;

import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

import app.rx.WeakRefObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FrescoBackgroundSwitcherView extends ImageSwitcher {

    /**
     * 推动方向
     */
    public enum Direction {
        LEFT, RIGHT;

        /**
         * Returns a new array on each call.
         */
        public static Direction[] allDirections() {
            return new Direction[]{LEFT, RIGHT};
        }
    }

    /**
     * Observer for the newest Fresco result. Each result resets the previous one and puts a new
     * one here.
     */
    public BitmapReference bitmapReference;
    /**
     * Starts null, so the first update with a direction always installs that direction's
     * animations.
     */
    public Direction lastDirection;
    public int slideDistance;
    public int switchWidth;

    public final int[] reverseOrder = new int[] { 1, 0 };

    public final int[] forwardOrder = new int[] { 0, 1 };

    public Animation bgImageInLeft;
    public Animation bgImageOutLeft;

    public Animation bgImageInRight;
    public Animation bgImageOutRight;

    /**
     * In milliseconds. The in-animation getters pass outDuration to the slide and inDuration to
     * the fade, so the slide runs 400 ms and the fade 300 ms.
     */
    public int inDuration = 300;
    public int outDuration = 400;

    /**
     * Percent of screen width used for slideDistance.
     */
    public int slidePercent = 12;

    public boolean reverseDraw;

    public FrescoBackgroundSwitcherView(Context context) {
        super(context);
        initialize(context);
    }

    public FrescoBackgroundSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * 创建进入动画（平移 + 渐显）
     */
    public final Animation createInAnimation(int left, int right, int inDuration, int outDuration) {
        // 平移动画
        Animation translate = new TranslateAnimation(left, right, 0f, 0f);
        translate.setDuration(inDuration);

        // 透明度变化
        Animation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(outDuration);

        // 组合动画
        AnimationSet set = new AnimationSet(true);
        // AnimationSet(true) shares this interpolator, so both the slide and the fade decelerate.
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(translate);
        set.addAnimation(alpha);

        return set;
    }

    public final Animation createOutAnimation(int left, int right, int duration) {
        Animation out = new TranslateAnimation(left, right, 0f, 0f);
        out.setDuration(duration);
        out.setInterpolator(new DecelerateInterpolator());
        return out;
    }

    public Animation getBgImageInLeftAnimation() {
        if (bgImageInLeft == null) {
            // Built once, using slideDistance as it is at first use. For LEFT, the new image
            // starts slideDistance to the right and moves to 0 while the old one moves to
            // -slideDistance.
            bgImageInLeft = createInAnimation(slideDistance, 0, outDuration, inDuration);
        }
        return bgImageInLeft;
    }

    public Animation getBgImageInRightAnimation() {
        if (bgImageInRight == null) {
            bgImageInRight = createInAnimation(-slideDistance, 0, outDuration, inDuration);
        }
        return bgImageInRight;
    }

    public Animation getBgImageOutLeftAnimation() {
        if (bgImageOutLeft == null) {
            bgImageOutLeft = createOutAnimation(0, -slideDistance, outDuration);
        }
        return bgImageOutLeft;
    }

    public Animation getBgImageOutRightAnimation() {
        if (bgImageOutRight == null) {
            bgImageOutRight = createOutAnimation(0, slideDistance, outDuration);
        }
        return bgImageOutRight;
    }

    @Override
    public int getChildDrawingOrder(int childCount, int j) {
        if (reverseDraw) {
            // j is the drawing slot. Reversed, child 1 draws first and child 0 last, on top.
            // updateBitmap reverses while child 1 is showing, so the incoming child 0 is drawn
            // above it.
            return reverseOrder[j];
        }
        return forwardOrder[j];
    }

    public final void initialize(Context context) {
        setChildrenDrawingOrderEnabled(true);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The division happens first and truncates. For example, a 1080 px screen gives 1080 / 100
        // = 10, then 10 * 12 = 120, and switchWidth is 1080 + 240 = 1320.
        slideDistance = (screenWidth / 100) * slidePercent;
        switchWidth = screenWidth + slideDistance * 2;

        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                ImageView view = new ImageView(context);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new FrameLayout.LayoutParams(switchWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                // Each child is two slideDistances wider than the screen and shifted left by one.
                // It spans from -slideDistance to screen width plus slideDistance, so a shift of
                // up to slideDistance either way still covers the screen.
                view.setTranslationX(-slideDistance);
                return view;
            }
        });
    }

    /**
     * Reached on the main thread from the Rx chain, or straight from loadImage's thread on a cache
     * hit.
     */
    public final synchronized void updateBitmap(Bitmap bitmap, Direction direction) {
        // If we are currently displaying the 2nd child (i.e. index 1), set reverse draw order
        setReverseDrawOrder(getDisplayedChild() == 1);

        // A repeat direction keeps the animations already installed. A null direction on the first
        // call shows the image with no animations set.
        if (lastDirection == direction) {
            setImageBitmap(bitmap);
        } else if (direction == Direction.LEFT) {
            setInAnimation(getBgImageInLeftAnimation());
            setOutAnimation(getBgImageOutLeftAnimation());
            setImageBitmap(bitmap);
        } else if (direction == Direction.RIGHT) {
            setInAnimation(getBgImageInRightAnimation());
            setOutAnimation(getBgImageOutRightAnimation());
            setImageBitmap(bitmap);
        }
        lastDirection = direction;
    }

    private void setImageBitmap(Bitmap bitmap) {
        // getNextView is the hidden child. After its image is set, showNext runs the current out
        // and in animations.
        ImageView view = (ImageView) getNextView();
        if (view != null) {
            view.setImageBitmap(bitmap);
            showNext();
        }
    }

    public void loadImage(String url, final Direction direction) {
        // Null or empty URLs are ignored, leaving the current image shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The cache holds blurred bitmaps (BlurTransform stores them), so a hit skips both the
        // fetch and the blur and updates at once.
        Bitmap bitmap = BitmapCache.getInstance().get(url);
        if (bitmap != null) {
            updateBitmap(bitmap, direction);
        } else {
            final String imageUrl = url;

            final ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(imageUrl))
                    .setProgressiveRenderingEnabled(true)
                    .build();

            final DataSource imageReference = Fresco.getImagePipeline().fetchDecodedImage(request, getContext().getApplicationContext());
            imageReference.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    if(getBitmapReference(FrescoBackgroundSwitcherView.this) != null) {
                        getBitmapReference(FrescoBackgroundSwitcherView.this).reset();
                    }
                    setBitmapReference(FrescoBackgroundSwitcherView.this, new BitmapReference(FrescoBackgroundSwitcherView.this));
                    // Fresco's bitmap is only valid inside this callback, so a separate ARGB_8888
                    // copy is what goes through the blur.
                    final Bitmap copy = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
                    if (copy == null) {
                        if(imageReference != null && !imageReference.isClosed()) {
                            imageReference.close();
                        }
                        return;
                    }
                    // The blur runs off the main thread, and delivery switches back to it because
                    // updateBitmap touches views. The reference's direction is set before
                    // subscribing.
                    Observable.just(copy)
                            .subscribeOn(Schedulers.io())
                            .map(new BlurTransform(imageUrl))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(getBitmapReference(FrescoBackgroundSwitcherView.this).setDirection(direction));

                    // The data source is closed once a copy of its bitmap has been handed to the Rx chain.
                    if(imageReference != null && !imageReference.isClosed()) {
                        imageReference.close();
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // On failure the source is closed and no image change happens.
                    if(dataSource != null && !dataSource.isClosed()) {
                        dataSource.close();
                    }
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Animations are cancelled and nulled so the lazy getters rebuild them after the view is
        // attached again.
        BitmapCache.release();

        if(bgImageInLeft != null) {
            bgImageInLeft.cancel();
        }
        bgImageInLeft = null;

        if(bgImageOutLeft != null) {
            bgImageOutLeft.cancel();
        }
        bgImageOutLeft = null;

        if(bgImageInRight != null) {
            bgImageInRight.cancel();
        }
        bgImageInRight = null;

        if(bgImageOutRight != null) {
            bgImageOutRight.cancel();
        }
        bgImageOutRight = null;

        if(bitmapReference != null) {
            bitmapReference.reset();
        }
        super.onDetachedFromWindow();
    }

    public void setReverseDrawOrder(boolean reverseDraw) {
        this.reverseDraw = reverseDraw;
    }

    /**
     * Receives the blurred bitmap from the Rx chain and passes it, with the direction stored by
     * setDirection, to the switcher given by its base class.
     */
    public static class BitmapReference extends WeakRefObserver<FrescoBackgroundSwitcherView, Bitmap> {

        public Direction direction;
        public BitmapReference(FrescoBackgroundSwitcherView ref) {
            super(ref);
        }

        @Override
        public void onReferenceError(FrescoBackgroundSwitcherView t, Throwable e) {

        }

        @Override
        public void onReferenceNext(FrescoBackgroundSwitcherView t, Bitmap bitmap) {
            if(bitmap != null && t != null) {
                pushBitmap(t, bitmap, direction);
            }
        }

        /**
         * Returns this so it can be passed straight to subscribe after the direction is set.
         */
        public BitmapReference setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }
    }

    public static class BlurTransform implements Function<Bitmap, Bitmap> {

        public final String url;

        public BlurTransform(String url) {
            this.url = url;
        }

        @Override
        public Bitmap apply(@NonNull Bitmap bitmap) throws Exception {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }

            // One twentieth of the width, truncated. For example, a 1080 px image gives 54, and
            // images narrower than 20 px give 0.
            int scale = (int) (bitmap.getWidth() / 20f);
            Bitmap bx = app.blur.StackBlur.blur(bitmap, scale, false);
            if (bx != null) {
                // peekInstance can return null, in which case the blurred bitmap is still returned
                // but not cached. The key is the source URL, which matches loadImage's lookup.
                BitmapCache imageCache = BitmapCache.peekInstance();
                if (imageCache != null) {
                    imageCache.put(url, bx);
                }
            }
            return bx;
        }
    }

    /**
     * Static helpers give the nested callback classes access to the switcher's fields and update
     * method.
     */
    public static void pushBitmap(FrescoBackgroundSwitcherView brgSwitcher, Bitmap bitmap, final Direction direction) {
        brgSwitcher.updateBitmap(bitmap, direction);
    }

    public static void setBitmapReference(FrescoBackgroundSwitcherView brgSwitcher, BitmapReference bitmapReference) {
        brgSwitcher.bitmapReference = bitmapReference;
    }

    public static BitmapReference getBitmapReference(FrescoBackgroundSwitcherView brgSwitcher) {
        return brgSwitcher.bitmapReference;
    }

    public static int getSlideDistance(FrescoBackgroundSwitcherView brgSwitcher) {
        return brgSwitcher.slideDistance;
    }

    public static int getSwitchWidth(FrescoBackgroundSwitcherView brgSwitcher) {
        return brgSwitcher.switchWidth;
    }
}
