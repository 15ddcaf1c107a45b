package image.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.imageloader.ImageHolder;
import app.imageloader.ImageLoader;
import app.imageloader.LogSink;

import common.AppContext;

import db.l;
import db.t_2;

import eb.e_2;

import java.lang.ref.WeakReference;

import kc.i_2;

import network.ApiClient;

import app.image.request.h_2;

import va.f_2;

/**
 * <p>
 * Fresco引擎
 */
public class FrescoImageEngine implements ImageLoader<SimpleDraweeView> {

    /**
     * May be null. Every fallback to options checks for that first.
     */
    public final DisplayOptions options;

    public FrescoImageEngine() {
        this(AppContext.getContext(), null);
    }

    public FrescoImageEngine(Context context, i_2 config) {
        this(context, config, null);
    }

    public FrescoImageEngine(Context context, i_2 config, DisplayOptions options) {
        if (!va.d_2.d()) {
            // With no config given, the default is built with a 500 MB cache.
            va.d_2.f(context, config == null ? createPipelineConfig(context, 500) : config);
        }
        this.options = options;
    }

    public static i_2 createPipelineConfig(Context context, int size) {
        return createConfigBuilder(context, size).K();
    }

    /**
     * 图像库属性构建器
     *
     * @param context 上下文
     * @param size    缓存大小（兆）
     * @return 图像库构建器
     */
    public static i_2.b_2 createConfigBuilder(Context context, int size) {
        // Sizes are int products, so size must stay below 2048. For example, 500 gives 524288000
        // bytes, then 250 MB and 166 MB after integer division.
        ba.c_2 cacheConfig =
                ba.c_2.n(context)
                        .p(context.getExternalCacheDir())
                        .w(size * 1024 * 1024)
                        .x((size / 2) * 1024 * 1024)
                        .y((size / 3) * 1024 * 1024)
                        .z(1)
                        .n();
        return gc.b_2
                .a(
                        context,
                        ApiClient.getInstance().getClient())
                .b0(true)
                .o0(cacheConfig)
                // 使用RGB_565模式，可以减少部分内存使用
                .W(Bitmap.Config.RGB_565);
    }

    /**
     * Scale types not listed here, including null, return the given default unchanged.
     */
    public static t_2.c_2 toHierarchyScaleType(ImageView.ScaleType scaleType, t_2.c_2 tyep) {
        if (scaleType == ImageView.ScaleType.CENTER) {
            tyep = t_2.c_2.g_3;
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            tyep = t_2.c_2.h;
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            tyep = t_2.c_2.e;
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            tyep = t_2.c_2.a;
        } else if (scaleType == ImageView.ScaleType.FIT_START) {
            tyep = t_2.c_2.d;
        } else if (scaleType == ImageView.ScaleType.FIT_END) {
            tyep = t_2.c_2.f;
        }
        return tyep;
    }

    @Override
    public ImageHolder createHolder() {
        return new ZoomableFrescoEngine();
    }

    @Override
    public DisplayOptions getOptions() {
        return this.options;
    }

    @Override
    public SimpleDraweeView applyRequest(View view, LoadRequest request) {
        // Each call builds a new view. The passed view only supplies the context.
        SimpleDraweeView image = new SimpleDraweeView(view.getContext());
        float ratio = 0.00f;
        // The request's own aspect ratio is not applied here. A ratio is derived from width and
        // height only when that ratio is about 0; for example, 300 x 200 gives 1.5.
        if (request.getAspectRatio() < 0.00001 && request.getWidth() > 0 && request.getHeight() > 0) {
            ratio = request.getWidth() * 1.00f / request.getHeight();
        }
        // Rejects zero and extreme ratios.
        if (ratio > 0.00001 && ratio < 9999) {
            image.setAspectRatio(ratio);
        }
        eb.a_2 hierarchy = image.getHierarchy();
        // Rounding parameters are built only when at least one of these is set.
        if (request.isCircle() || request.getCornerRadii() != null || request.getBorderWidth() > 0 || request.getOverlayColor() != Color.TRANSPARENT) {
            e_2 factory = new e_2();
            // A circle takes precedence over corner radii.
            if (request.isCircle()) {
                factory.x(true);
            } else if (request.getCornerRadii() != null) {
                factory.x(false);
                factory.s(request.getCornerRadii());
            }
            // A border needs both a positive width and a visible color.
            if (request.getBorderWidth() > 0 && request.getBorderColor() != Color.TRANSPARENT) {
                factory.o(request.getBorderColor(), request.getBorderWidth());
            }
            if (request.getOverlayColor() != Color.TRANSPARENT) {
                factory.u(request.getOverlayColor());
            }
            if (request.getPadding() > 0) {
                factory.v(request.getPadding());
            }
            hierarchy.X(factory);
        }
        hierarchy.z(
                FrescoImageEngine.toHierarchyScaleType(
                        request.getScaleType(), t_2.c_2.i));
        // Color.TRANSPARENT (0) marks "unset" for both resource ids and colors. Request values
        // take precedence over options.
        int defaultPlaceHolder = Color.TRANSPARENT;
        if (request.getPlaceholderRes() != Color.TRANSPARENT) {
            defaultPlaceHolder = request.getPlaceholderRes();
        } else if (options != null && options.getPlaceholderRes() != Color.TRANSPARENT) {
            defaultPlaceHolder = options.getPlaceholderRes();
        }
        if (defaultPlaceHolder != Color.TRANSPARENT) {
            hierarchy.A(image.getResources().getDrawable(defaultPlaceHolder));
        }
        // Order of precedence: request resource, request color, options resource, options color.
        if (request.getProgressRes() != Color.TRANSPARENT) {
            hierarchy.Q(
                    request.getProgressRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            request.getProgressScaleType(), t_2.c_2.h));
        } else if (request.getProgressColor() != Color.TRANSPARENT) {
            l dotDrawable = new l();
            dotDrawable.m(request.getProgressColor());
            hierarchy.S(dotDrawable, t_2.c_2.h);
        } else if (options != null && options.getProgressRes() != Color.TRANSPARENT) {
            hierarchy.Q(
                    options.getProgressRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            options.getProgressScaleType(), t_2.c_2.h));
        } else if (options != null && options.getProgressColor() != Color.TRANSPARENT) {
            l dotDrawable = new l();
            dotDrawable.m(options.getProgressColor());
            hierarchy.S(dotDrawable, t_2.c_2.h);
        }
        // Failure and retry images use the request value first, then options.
        if (request.getFailureRes() != Color.TRANSPARENT) {
            hierarchy.K(
                    request.getFailureRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            request.getFailureScaleType(), t_2.c_2.h));
        } else if (options != null && options.getFailureRes() != Color.TRANSPARENT) {
            hierarchy.K(
                    options.getFailureRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            options.getFailureScaleType(), t_2.c_2.h));
        }
        if (request.getRetryRes() != Color.TRANSPARENT) {
            hierarchy.E(
                    request.getRetryRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            request.getRetryScaleType(), t_2.c_2.h));
        } else if (options != null && options.getRetryRes() != Color.TRANSPARENT) {
            hierarchy.E(
                    options.getRetryRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            options.getRetryScaleType(), t_2.c_2.h));
        }
        return image;
    }

    @Override
    public void loadUriWithCallback(
            @NonNull SimpleDraweeView view,
            Uri uri,
            float ratio,
            boolean playing,
            boolean resized,
            LogSink listener) {
        if (ratio > 0.00001 && ratio < 9999) {
            view.setAspectRatio(ratio);
        }
        // A null uri still goes to the view, not to a new controller.
        if (uri == null) {
            view.setImageURI(uri);
        } else {
            f_2 builder =
                    va.d_2.j()
                            .d(view.getController())
                            .U(true);
            // This branch is for views that still have no ratio. AspectRatioListener sets the
            // ratio from the decoded size and also forwards events to listener.
            if (ratio < 9999 && view.getAspectRatio() < 0.00001) {
                builder.K(
                        new AspectRatioListener(view, listener));
            } else if (listener != null) {
                // A listener is attached only when one is given.
                builder.K(new WeakImageListener(listener));
            }
            // Requests ARGB_8888, unlike the RGB_565 default set in createConfigBuilder.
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
            view.setController(builder.build());
        }
    }

    @Override
    public void pause() {
        va.d_2.b().Q();
    }

    @Override
    public void loadResized(
            @NonNull SimpleDraweeView view, int width, int height, Uri uri) {
        if (uri == null) {
            view.setImageURI(uri);
        } else if (width > 0 && height > 0) {
            view.setAspectRatio(width * 1.00f / height);
            ImageRequest request =
                    ImageRequestBuilder.x(uri).L(new jc.f_2(width, height)).a();
            view.setController(
                    va.d_2.j()
                            .P(request)
                            .d(view.getController())
                            .build());
        } else {
            // Without both dimensions, the view keeps any ratio it already has.
            if (view.getAspectRatio() > 0.00001) {
                view.setImageURI(uri);
            } else {
                this.loadUri(view, uri, -1.0f, false);
            }
        }
    }

    @Override
    public void release() {
        kc.l.l().j().d();
    }

    @Override
    public void resume() {
        va.d_2.b().c0();
    }

    /**
     * Holds the listener weakly, so a pending load does not keep it alive. A null listener is
     * allowed, and its callbacks then do nothing.
     */
    public static class WeakImageListener extends ab.c_2<h_2> {

        public final WeakReference<LogSink> listenerRef;

        public WeakImageListener(LogSink listener) {
            listenerRef = listener == null ? null : new WeakReference<>(listener);
        }

        @Override
        public void b(String id, Throwable throwable) {
            LogSink listener = listenerRef == null ? null : listenerRef.get();
            if (listener != null) {
                listener.logError(id, throwable);
            }
        }

        @Override
        public void d(String id, h_2 imageInfo, Animatable animatable) {
            LogSink listener = listenerRef == null ? null : listenerRef.get();
            // A null imageInfo is skipped, so logEvent never gets partial sizes.
            if (listener != null && imageInfo != null) {
                listener.logEvent(id, imageInfo.getWidth(), imageInfo.getHeight());
            }
        }
    }

    /**
     * Also holds the view weakly. Once the view is collected, only the listener is notified.
     */
    public static class AspectRatioListener extends WeakImageListener {

        public final WeakReference<DraweeView> viewRef;

        public AspectRatioListener(DraweeView imageView, LogSink listener) {
            super(listener);
            viewRef =
                    imageView == null ? null : new WeakReference<DraweeView>(imageView);
        }

        @Override
        public void d(String id, @Nullable h_2 imageInfo, @Nullable Animatable animatable) {
            // The listener is notified before the ratio changes.
            super.d(id, imageInfo, animatable);
            DraweeView imageView = viewRef == null ? null : viewRef.get();
            if (imageInfo != null && imageView != null) {
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                // Zero sizes are skipped to avoid dividing by zero. For example, 1080 x 1920 gives
                // 0.5625.
                if (width > 0 && height > 0) {
                    imageView.setAspectRatio(width * 1.00f / height);
                }
            }
        }
    }
}
