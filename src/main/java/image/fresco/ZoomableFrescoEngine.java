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

import db.l;
import db.t_2;

import gesture.ZoomableTapListener;

import java.lang.ref.WeakReference;

import va.f_2;

/**
 * Holder for a zoomable view. A single tap on it calls the loader's onClose.
 */
public class ZoomableFrescoEngine extends ImageHolder<ZoomableDraweeView> {


    public ZoomTapListener tapListener;

    @Override
    public void loadUriInto(Uri uri, int w, int h, boolean playing) {
        this.loadUri(uri, w, h, playing, false);
    }

    @Override
    public void loadUri(Uri uri, int w, int h, boolean playing, boolean resized) {
        // Does nothing until createViewInternal has created the view.
        if (view == null) return;
        if (uri == null) {
            this.view.setImageURI((Uri) null);
        } else {
            f_2 builder =
                    va.d_2.j()
                            .d(this.view.getController())
                            .U(true);
            // Resized loads request ARGB_8888, the same as FrescoImageEngine.
            if (resized) {
                builder.P(
                        ImageRequestBuilder.x(uri)
                                .D(
                                        jc.c_2
                                                .b()
                                                .p(Bitmap.Config.ARGB_8888)
                                                .a())
                                .a());
            } else {
                builder.a(uri);
            }
            if (playing) {
                builder.H(true);
            }
            this.view.setController(builder.build());
        }
    }

    @Override
    public void setLoader(CloseListener loader) {
        super.setLoader(loader);
        // Before the view exists there is no tap listener. createViewInternal then passes in the
        // current loader itself.
        if (this.tapListener != null) {
            this.tapListener.setListener(loader);
        }
    }

    @Override
    public ZoomableDraweeView createViewInternal(
            ViewGroup parent, int layout, int idx, ImageLoader.DisplayOptions options) {
        ZoomableDraweeView view = new ZoomableDraweeView(parent.getContext());
        // Falls back to the application's stored options. If those are null too, only a default
        // progress drawable is set.
        if (options == null) options = BaseApplication.getInstance().getStorage().getOptions();
        if (options != null) {
            eb.a_2 hierarchy = view.getHierarchy();
            if (options.getPlaceholderRes() != Color.TRANSPARENT) {
                hierarchy.A(view.getResources().getDrawable(options.getPlaceholderRes()));
            }
            if (options.getProgressRes() != Color.TRANSPARENT) {
                hierarchy.Q(
                        options.getProgressRes(),
                        FrescoImageEngine.toHierarchyScaleType(
                                options.getProgressScaleType(), t_2.c_2.h));
            } else if (options.getProgressColor() != Color.TRANSPARENT) {
                l dotDrawable = new l();
                dotDrawable.m(options.getProgressColor());
                hierarchy.S(dotDrawable, t_2.c_2.h);
            } else {
                // A progress drawable is always set, even when none is configured.
                hierarchy.R(new l());
            }
            if (options.getFailureRes() != Color.TRANSPARENT) {
                hierarchy.K(
                        options.getFailureRes(),
                        FrescoImageEngine.toHierarchyScaleType(
                                options.getFailureScaleType(), t_2.c_2.h));
            }
            if (options.getRetryRes() != Color.TRANSPARENT) {
                hierarchy.E(
                        options.getRetryRes(),
                        FrescoImageEngine.toHierarchyScaleType(
                                options.getRetryScaleType(), t_2.c_2.h));
            }
        } else {
            view.getHierarchy().R(new l());
        }
        // 禁用长按
        view.setIsLongpressEnabled(false);
        // 启用缩放
        view.setZoomingEnabled(true);
        // Each call replaces tapListener. A view created earlier keeps its old listener and stops
        // receiving later setLoader updates.
        this.tapListener = new ZoomTapListener(view);
        this.tapListener.setListener(this.loader);
        view.setTapListener(this.tapListener);
        return view;
    }

    public static class ZoomTapListener extends ZoomableTapListener {

        public WeakReference<CloseListener> listenerRef;

        public ZoomTapListener(ZoomableDraweeView view) {
            super(view);
        }

        public void setListener(CloseListener listener) {
            // Drops the previous listener before storing the new one. Null leaves no listener.
            if (this.listenerRef != null) this.listenerRef.clear();
            this.listenerRef = listener == null ? null : new WeakReference<>(listener);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            CloseListener listener = this.listenerRef == null ? null : this.listenerRef.get();
            if (listener != null) {
                listener.onClose();
            }
            // The tap is always consumed, even when no listener is set.
            return true;
        }
    }
}
