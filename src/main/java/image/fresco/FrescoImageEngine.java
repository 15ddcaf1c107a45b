/*
 * Adapts the Fresco image library to the app's ImageLoader interface for SimpleDraweeView targets.
 * Constructing an instance initializes Fresco once per process, with an OkHttp-backed pipeline and
 * a 500 MB external disk cache unless a config is passed in. applyRequest builds a new view whose
 * drawee hierarchy (rounding, placeholder, progress, failure and retry images) takes each
 * per-request value first and the shared DisplayOptions second, with Color.TRANSPARENT (zero)
 * meaning unset. The load methods then attach a controller to that view. The two nested listeners
 * report results to a LogSink and set the view's aspect ratio after decode, holding both only
 * through weak references.
 */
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

import app.AppContext;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;

import java.lang.ref.WeakReference;

import network.ApiClient;

/**
 * <p>
 * Fresco引擎
 */
public class FrescoImageEngine implements ImageLoader<SimpleDraweeView> {

    /**
     * Fallback display settings for anything a LoadRequest leaves unset; may be null, and every
     * read in applyRequest checks for that.
     */
    public final DisplayOptions options;

    public FrescoImageEngine() {
        this(AppContext.getContext(), null);
    }

    public FrescoImageEngine(Context context, ImagePipelineConfig config) {
        this(context, config, null);
    }

    /**
     * Fresco can be initialized only once, so when it already is, the config argument is ignored
     * and only options is kept.
     */
    public FrescoImageEngine(Context context, ImagePipelineConfig config, DisplayOptions options) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context, config == null ? createPipelineConfig(context, 500) : config);
        }
        this.options = options;
    }

    public static ImagePipelineConfig createPipelineConfig(Context context, int size) {
        return createConfigBuilder(context, size).build();
    }

    /**
     * 图像库属性构建器
     *
     * @param context 上下文
     * @param size    缓存大小（兆）
     * @return 图像库构建器
     */
    public static ImagePipelineConfig.Builder createConfigBuilder(Context context, int size) {
        // size is in megabytes and is multiplied in int arithmetic, so it must stay below 2048 to
        // fit. The low-space limits use integer division: for the default 500 they are 250 MB and
        // 166 MB.
        DiskCacheConfig cacheConfig =
                DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPath(context.getExternalCacheDir())
                        .setMaxCacheSize(size * 1024 * 1024)
                        .setMaxCacheSizeOnLowDiskSpace((size / 2) * 1024 * 1024)
                        .setMaxCacheSizeOnVeryLowDiskSpace((size / 3) * 1024 * 1024)
                        .setVersion(1)
                        .build();
        // The pipeline shares the app's OkHttp client, so image downloads use the same client as
        // ApiClient. Downsampling lets ResizeOptions in loadResized decode smaller bitmaps.
        return OkHttpImagePipelineConfigFactory
                .newBuilder(
                        context,
                        ApiClient.getInstance().getClient())
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(cacheConfig)
                // 使用RGB_565模式，可以减少部分内存使用
                .setBitmapsConfig(Bitmap.Config.RGB_565);
    }

    /**
     * Maps the seven ImageView scale types that have a Fresco counterpart. Any other value, such
     * as MATRIX or null, returns the caller's fallback unchanged, so CENTER_CROP or CENTER_INSIDE
     * is passed in depending on the slot.
     */
    public static ScalingUtils.ScaleType toHierarchyScaleType(ImageView.ScaleType scaleType, ScalingUtils.ScaleType tyep) {
        if (scaleType == ImageView.ScaleType.CENTER) {
            tyep = ScalingUtils.ScaleType.CENTER;
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            tyep = ScalingUtils.ScaleType.CENTER_INSIDE;
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            tyep = ScalingUtils.ScaleType.FIT_CENTER;
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            tyep = ScalingUtils.ScaleType.FIT_XY;
        } else if (scaleType == ImageView.ScaleType.FIT_START) {
            tyep = ScalingUtils.ScaleType.FIT_START;
        } else if (scaleType == ImageView.ScaleType.FIT_END) {
            tyep = ScalingUtils.ScaleType.FIT_END;
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            tyep = ScalingUtils.ScaleType.CENTER_CROP;
        }
        return tyep;
    }

    @Override
    public ImageHolder createHolder() {
        // Each call returns a fresh holder that creates its own zoomable view; nothing is shared
        // with this engine.
        return new ZoomableFrescoEngine();
    }

    @Override
    public DisplayOptions getOptions() {
        return this.options;
    }

    @Override
    public SimpleDraweeView applyRequest(View view, LoadRequest request) {
        // A new view is built on every call, using the given view only for its Context.
        SimpleDraweeView image = new SimpleDraweeView(view.getContext());
        float ratio = 0.00f;
        // A ratio is derived only when the request carries none and both sides are positive. For
        // example, width 400 and height 300 give 1.333; the 0.00001 to 9999 window drops zero,
        // negative and extreme values.
        if (request.getRatio() < 0.00001 && request.getWidth() > 0 && request.getHeight() > 0) {
            ratio = request.getWidth() * 1.00f / request.getHeight();
        }
        if (ratio > 0.00001 && ratio < 9999) {
            image.setAspectRatio(ratio);
        }
        GenericDraweeHierarchy hierarchy = image.getHierarchy();
        // Rounding parameters are installed only when at least one of circle, corners, border or
        // overlay is asked for. Circle wins over corner radii when both are set.
        if (request.isCircle() || request.getCorners() != null || request.getBorderWidth() > 0 || request.getOverlayColor() != Color.TRANSPARENT) {
            RoundingParams factory = new RoundingParams();
            if (request.isCircle()) {
                factory.setRoundAsCircle(true);
            } else if (request.getCorners() != null) {
                factory.setRoundAsCircle(false);
                factory.setCornersRadii(request.getCorners());
            }
            // A border needs both a positive width and a visible color.
            if (request.getBorderWidth() > 0 && request.getBorderColor() != Color.TRANSPARENT) {
                factory.setBorder(request.getBorderColor(), request.getBorderWidth());
            }
            if (request.getOverlayColor() != Color.TRANSPARENT) {
                factory.setOverlayColor(request.getOverlayColor());
            }
            if (request.getPadding() > 0) {
                factory.setPadding(request.getPadding());
            }
            hierarchy.setRoundingParams(factory);
        }
        hierarchy.setActualImageScaleType(
                FrescoImageEngine.toHierarchyScaleType(
                        request.getScaleType(), ScalingUtils.ScaleType.CENTER_CROP));
        // Placeholder resource ids use Color.TRANSPARENT (zero) as "none", and a request value
        // overrides the shared options.
        int defaultPlaceHolder = Color.TRANSPARENT;
        if (request.getPlaceholderRes() != Color.TRANSPARENT) {
            defaultPlaceHolder = request.getPlaceholderRes();
        } else if (options != null && options.getPlaceholderRes() != Color.TRANSPARENT) {
            defaultPlaceHolder = options.getPlaceholderRes();
        }
        if (defaultPlaceHolder != Color.TRANSPARENT) {
            hierarchy.setPlaceholderImage(image.getResources().getDrawable(defaultPlaceHolder));
        }
        // Progress indicator priority runs: request loading resource, request progress color,
        // options loading resource, options progress color. So a request color beats an options
        // drawable, and with none of the four no progress image is set.
        if (request.getLoadingRes() != Color.TRANSPARENT) {
            hierarchy.setProgressBarImage(
                    request.getLoadingRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            request.getLoadingScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
        } else if (request.getProgressColor() != Color.TRANSPARENT) {
            ProgressBarDrawable dotDrawable = new ProgressBarDrawable();
            dotDrawable.setColor(request.getProgressColor());
            hierarchy.setProgressBarImage(dotDrawable, ScalingUtils.ScaleType.CENTER_INSIDE);
        } else if (options != null && options.getLoadingRes() != Color.TRANSPARENT) {
            hierarchy.setProgressBarImage(
                    options.getLoadingRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            options.getLoadingScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
        } else if (options != null && options.getProgressColor() != Color.TRANSPARENT) {
            ProgressBarDrawable dotDrawable = new ProgressBarDrawable();
            dotDrawable.setColor(options.getProgressColor());
            hierarchy.setProgressBarImage(dotDrawable, ScalingUtils.ScaleType.CENTER_INSIDE);
        }
        // The failure image shows when loading fails; request beats options, and CENTER_INSIDE is
        // the fallback scale.
        if (request.getErrorRes() != Color.TRANSPARENT) {
            hierarchy.setFailureImage(
                    request.getErrorRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            request.getErrorScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
        } else if (options != null && options.getErrorRes() != Color.TRANSPARENT) {
            hierarchy.setFailureImage(
                    options.getErrorRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            options.getErrorScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
        }
        // The retry image shows on failure when tap-to-retry is on, which the load methods enable.
        if (request.getEmptyRes() != Color.TRANSPARENT) {
            hierarchy.setRetryImage(
                    request.getEmptyRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            request.getEmptyScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
        } else if (options != null && options.getEmptyRes() != Color.TRANSPARENT) {
            hierarchy.setRetryImage(
                    options.getEmptyRes(),
                    FrescoImageEngine.toHierarchyScaleType(
                            options.getEmptyScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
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
        // Only a ratio inside the window is applied up front; a caller passing -1 leaves the
        // view's current ratio in place.
        if (ratio > 0.00001 && ratio < 9999) {
            view.setAspectRatio(ratio);
        }
        // A null uri clears the view instead of building a controller.
        if (uri == null) {
            view.setImageURI(uri);
        } else {
            // Passing the old controller lets Fresco reuse it rather than create a new one for
            // each load.
            PipelineDraweeControllerBuilder builder =
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(view.getController())
                            .setTapToRetryEnabled(true);
            // When the view still has no aspect ratio, AspectRatioListener sets one from the
            // decoded size and also logs through the (possibly null) sink. Otherwise a plain weak
            // listener is used, but only if a sink exists.
            if (ratio < 9999 && view.getAspectRatio() < 0.00001) {
                builder.setControllerListener(
                        new AspectRatioListener(view, listener));
            } else if (listener != null) {
                builder.setControllerListener(new WeakImageListener(listener));
            }
            // resized here decodes in ARGB_8888, overriding the RGB_565 default set in the
            // pipeline config; it does not change the size.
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
            view.setController(builder.build());
        }
    }

    @Override
    public void pause() {
        // Pauses request submission on the shared pipeline, which affects every Fresco view;
        // resume restarts it.
        Fresco.getImagePipeline().pause();
    }

    @Override
    public void loadResized(
            @NonNull SimpleDraweeView view, int width, int height, Uri uri) {
        // With known positive dimensions, the view gets their ratio and the decode is downsampled
        // to them. For example, 600 by 400 gives ratio 1.5 and a 600x400 resize hint.
        if (uri == null) {
            view.setImageURI(uri);
        } else if (width > 0 && height > 0) {
            view.setAspectRatio(width * 1.00f / height);
            ImageRequest request =
                    ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(width, height)).build();
            view.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(view.getController())
                            .build());
        } else {
            // With no usable size, a view that already has a ratio loads directly. Otherwise
            // loading goes through the interface's loadUri with ratio -1.0f and playing false.
            if (view.getAspectRatio() > 0.00001) {
                view.setImageURI(uri);
            } else {
                this.loadUri(view, uri, -1.0f, false);
            }
        }
    }

    @Override
    public void release() {
        // Only memory caches are dropped; the disk cache configured above keeps its entries.
        ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void resume() {
        Fresco.getImagePipeline().resume();
    }

    /**
     * Forwards load results to a LogSink held weakly, so a pending request does not keep the sink
     * alive; once it is collected, callbacks do nothing.
     */
    public static class WeakImageListener extends BaseControllerListener<ImageInfo> {

        public final WeakReference<LogSink> listenerRef;

        public WeakImageListener(LogSink listener) {
            listenerRef = listener == null ? null : new WeakReference<>(listener);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            LogSink listener = listenerRef == null ? null : listenerRef.get();
            if (listener != null) {
                listener.logError(id, throwable);
            }
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            LogSink listener = listenerRef == null ? null : listenerRef.get();
            // Logs the decoded width and height under the controller id; a null imageInfo is
            // skipped.
            if (listener != null && imageInfo != null) {
                listener.logEvent(id, imageInfo.getWidth(), imageInfo.getHeight());
            }
        }
    }

    /**
     * Adds to the logging a step that sizes the view from the decoded image, holding the view
     * weakly so the controller does not retain it.
     */
    public static class AspectRatioListener extends WeakImageListener {

        public final WeakReference<DraweeView> viewRef;

        public AspectRatioListener(DraweeView imageView, LogSink listener) {
            super(listener);
            viewRef =
                    imageView == null ? null : new WeakReference<DraweeView>(imageView);
        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            // The superclass runs first so the sink is notified even if the view is gone.
            super.onFinalImageSet(id, imageInfo, animatable);
            DraweeView imageView = viewRef == null ? null : viewRef.get();
            if (imageInfo != null && imageView != null) {
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                // For example, a 1200x800 decode sets ratio 1.5; zero dimensions would divide by
                // zero, so they are skipped.
                if (width > 0 && height > 0) {
                    imageView.setAspectRatio(width * 1.00f / height);
                }
            }
        }
    }
}
