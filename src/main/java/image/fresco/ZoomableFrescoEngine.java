/*
 * Supplies a pinch-zoomable image view for the ImageHolder framework and loads URIs into it
 * through Fresco. createViewInternal builds the ZoomableDraweeView, styles its hierarchy from
 * DisplayOptions (falling back to the application storage's options) and installs a tap listener.
 * Loads use the inherited view field, so they do nothing until a view has been created. The close
 * listener lives in the inherited field and is also copied weakly into the current tap listener.
 * setCloseListener therefore works before or after view creation, and a single confirmed tap
 * invokes it.
 */
package image.fresco;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.imageloader.ImageHolder;
import app.imageloader.ImageLoader;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.image.engine.fresco.zoomable.ZoomableDraweeView;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.common.ImageDecodeOptions;

import gesture.ZoomableTapListener;

import java.lang.ref.WeakReference;


public class ZoomableFrescoEngine extends ImageHolder<ZoomableDraweeView> {


    /**
     * Replaced on each createViewInternal call; setCloseListener updates only the current
     * instance.
     */
    public ZoomTapListener tapListener;

    @Override
    public void loadUriInto(Uri uri, int w, int h, boolean playing) {
        // Always loads with the pipeline's default bitmap config, since resized is passed as
        // false.
        this.loadUri(uri, w, h, playing, false);
    }

    @Override
    public void loadUri(Uri uri, int w, int h, boolean playing, boolean resized) {
        // A call before createViewInternal has set the view is silently ignored.
        if (view == null) return;
        if (uri == null) {
            this.view.setImageURI((Uri) null);
        } else {
            PipelineDraweeControllerBuilder builder =
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(this.view.getController())
                            .setTapToRetryEnabled(true);
            // As in FrescoImageEngine, resized switches decoding to ARGB_8888 instead of the
            // RGB_565 pipeline default.
            if (resized) {
                builder.setImageRequest(
                        ImageRequestBuilder.newBuilderWithSource(uri)
                                .setImageDecodeOptions(
                                        ImageDecodeOptions
                                                .newBuilder()
                                                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                                                .build())
                                .build());
            } else {
                builder.setUri(uri);
            }
            if (playing) {
                builder.setAutoPlayAnimations(true);
            }
            this.view.setController(builder.build());
        }
    }

    @Override
    public void setCloseListener(CloseListener loader) {
        // The base class stores the listener first; the tap listener, if a view already exists,
        // then gets it too.
        super.setCloseListener(loader);
        if (this.tapListener != null) {
            this.tapListener.setListener(loader);
        }
    }

    @Override
    public ZoomableDraweeView createViewInternal(
            ViewGroup parent, int layout, int idx, ImageLoader.DisplayOptions options) {
        ZoomableDraweeView view = new ZoomableDraweeView(parent.getContext());
        // When the caller passes no options, the application-wide options are used; if those are
        // null as well, only a default progress bar is set.
        if (options == null) options = BaseApplication.getInstance().getStorage().getOptions();
        if (options != null) {
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            if (options.getPlaceholderRes() != Color.TRANSPARENT) {
                hierarchy.setPlaceholderImage(view.getResources().getDrawable(options.getPlaceholderRes()));
            }
            // Unlike FrescoImageEngine.applyRequest, a progress indicator is always installed
            // here, using a plain ProgressBarDrawable when neither a loading resource nor a color
            // is given.
            if (options.getLoadingRes() != Color.TRANSPARENT) {
                hierarchy.setProgressBarImage(
                        options.getLoadingRes(),
                        FrescoImageEngine.toHierarchyScaleType(
                                options.getLoadingScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
            } else if (options.getProgressColor() != Color.TRANSPARENT) {
                ProgressBarDrawable dotDrawable = new ProgressBarDrawable();
                dotDrawable.setColor(options.getProgressColor());
                hierarchy.setProgressBarImage(dotDrawable, ScalingUtils.ScaleType.CENTER_INSIDE);
            } else {
                hierarchy.setProgressBarImage(new ProgressBarDrawable());
            }
            if (options.getErrorRes() != Color.TRANSPARENT) {
                hierarchy.setFailureImage(
                        options.getErrorRes(),
                        FrescoImageEngine.toHierarchyScaleType(
                                options.getErrorScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
            }
            if (options.getEmptyRes() != Color.TRANSPARENT) {
                hierarchy.setRetryImage(
                        options.getEmptyRes(),
                        FrescoImageEngine.toHierarchyScaleType(
                                options.getEmptyScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
            }
        } else {
            view.getHierarchy().setProgressBarImage(new ProgressBarDrawable());
        }
        // 禁用长按
        view.setIsLongpressEnabled(false);
        // 启用缩放
        view.setZoomingEnabled(true);
        // Picks up whatever close listener was set before the view existed.
        this.tapListener = new ZoomTapListener(view);
        this.tapListener.setListener(this.closeListener);
        view.setTapListener(this.tapListener);
        return view;
    }

    /**
     * Turns a confirmed single tap on the zoomable view into a close request.
     */
    public static class ZoomTapListener extends ZoomableTapListener {

        public WeakReference<CloseListener> listenerRef;

        public ZoomTapListener(ZoomableDraweeView view) {
            super(view);
        }

        public void setListener(CloseListener listener) {
            // The old reference is cleared before replacement, so a previously set listener stops
            // getting callbacks at once.
            if (this.listenerRef != null) this.listenerRef.clear();
            this.listenerRef = listener == null ? null : new WeakReference<>(listener);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            CloseListener listener = this.listenerRef == null ? null : this.listenerRef.get();
            if (listener != null) {
                listener.onClose();
            }
            // Returns true even with no listener, so the tap is consumed either way.
            return true;
        }
    }
}
