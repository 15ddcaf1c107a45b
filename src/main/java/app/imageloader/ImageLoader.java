/*
 * Declares the image loading contract and the option objects it carries. The default load methods
 * narrow step by step: loadSized and loadRounded feed loadScaled, which feeds loadOptions. There a
 * builder turns the radius into a circle or a corner array, adds scale type and fade duration, and
 * passes the finished LoadRequest to applyRequest. The URI methods chain the same way from loadUri
 * to loadUriWithCallback. LoadRequest extends DisplayOptions, so one request carries both shape
 * settings and the placeholder, loading, error and empty drawables.
 */
package app.imageloader;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

/**
 * 图片加载器
 */
public interface ImageLoader<V extends ImageView> {

    int MAX_SIZE = 999999;

    /**
     * 释放资源
     */
    void release();

    ImageHolder createHolder();

    /**
     * Passes -1 as the radius, which loadOptions treats as neither circle nor rounded, and passes
     * no scale type.
     */
    default V loadSized(@NonNull View view, int width, int height, float ratio) {
        return loadScaled(view, width, height, ratio, -1, null);
    }


    /**
     * 加载图片,circle为0时裁切为圆形,大于0时作为圆角半径
     */
    default V loadScaled(@NonNull View view, int width, int height, float ratio, int circle, ImageView.ScaleType scaleType) {
        // Fade duration is fixed at 0 on this path; only a direct loadOptions call sets another
        // value.
        return loadOptions(view, width, height, ratio, circle, scaleType, 0);
    }

    /**
     * 加载带圆角配置的图片
     */
    default V loadRounded(@NonNull View view, int width, int height, float ratio, int radius) {
        return loadScaled(view, width, height, ratio, radius, null);
    }

    /**
     * 根据圆角、缩放方式及渐显时长加载图片
     */
    default V loadOptions(@NonNull View view, int width, int height, float ratio, int radius, ImageView.ScaleType scaleType, int duration) {
        ImageRequestBuilder2 builder = new ImageRequestBuilder2(width, height, ratio);
        // The radius selects the shape. 0 makes a circle, and a positive value such as 12 becomes
        // eight entries of 12 through setCornerRadius. Any negative value leaves both circle and
        // corners at their defaults.
        if (radius == 0) {
            builder.setCircle(true);
        } else if (radius > 0) {
            builder.setCornerRadius(radius);
        }
        // A null scale type is stored as is; the request has no other default for it.
        builder.setScaleType(scaleType);
        builder.setFadeDuration(duration);
        // build returns the builder's own request object, so applyRequest receives that very
        // instance.
        return applyRequest(view, builder.build());
    }


    /**
     * 根据自定义配置加载图片
     */
    V applyRequest(@NonNull View view, @NonNull LoadRequest request);

    void loadResized(@NonNull final V view, int width, int height, final Uri source);


    default void loadUri(@NonNull V view, Uri uri, float ratio, boolean host) {
        loadUriOptions(view, uri, ratio, host, false);
    }

    /**
     * Passes a null sink, so loadUriWithCallback receives null as its LogSink on this path and on
     * loadUri's.
     */
    default void loadUriOptions(@NonNull V view, Uri uri, float ratio, boolean host, boolean resize) {
        loadUriWithCallback(view, uri, ratio, host, resize, null);
    }

    void loadUriWithCallback(@NonNull V view, Uri uri, float ratio, boolean host, boolean resize, LogSink sink);

    /**
     * pause and resume do nothing unless an implementation overrides them.
     */
    default void pause() {
    }

    default void resume() {
    }


    /**
     * 显示选项控制
     */
    DisplayOptions getOptions();

    /**
     * 加载请求
     */
    class LoadRequest extends DisplayOptions {
        /**
         * Eight radii, two per corner, clockwise from top-left as setCornerRadii lays them out.
         * The value is null when unset or after the builder chose a circle.
         */
        public float[] corners;
        public float borderWidth;
        public int borderColor;
        public int overlayColor;
        /**
         * Only the builder keeps circle and corners exclusive; the static setters below each write
         * one field without touching the other.
         */
        public boolean circle;
        public float blur;
        public float ratio;
        public int width;
        public int height;

        /**
         * Only size and ratio are set here; every other field starts at 0, false or null.
         */
        public LoadRequest(int width, int height, float ratio) {
            this.width = width;
            this.height = height;
            this.ratio = ratio;
        }

        public static void setBorderColor(LoadRequest request, int borderColor) {
            request.borderColor = borderColor;
        }

        public static void setBorderWidth(LoadRequest request, float borderWidth) {
            request.borderWidth = borderWidth;
        }

        public static void setCircle(LoadRequest request, boolean circle) {
            request.circle = circle;
        }

        public static void setCorners(LoadRequest request, float[] corners) {
            request.corners = corners;
        }

        public static void setOverlayColor(LoadRequest request, int overlayColor) {
            request.overlayColor = overlayColor;
        }

        public static void setBlur(LoadRequest request, float blur) {
            request.blur = blur;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public float getBorderWidth() {
            return borderWidth;
        }

        public boolean isCircle() {
            return circle;
        }

        public float[] getCorners() {
            return corners;
        }

        public int getHeight() {
            return height;
        }

        public int getOverlayColor() {
            return overlayColor;
        }

        public float getBlur() {
            return blur;
        }

        /**
         * padding has no setter in this type and stays 0 unless the field is written directly.
         */
        public float padding;

        public float getPadding() {
            return padding;
        }

        public float getRatio() {
            return ratio;
        }

        public int getWidth() {
            return width;
        }
    }


    /**
     * Fluent builder around the one LoadRequest created in its constructor; each setter changes
     * that instance and returns the builder for chaining.
     */
    class ImageRequestBuilder2 {
        public LoadRequest request;

        public ImageRequestBuilder2(int width, int height, float ratio) {
            this.request = new LoadRequest(width, height, ratio);
        }

        public ImageRequestBuilder2 setPlaceholder(@DrawableRes int res) {
            request.placeholderRes = res;
            return this;
        }

        /**
         * 边框
         */
        public ImageRequestBuilder2 setBorder(float width, int color) {
            LoadRequest.setBorderWidth(request, width);
            LoadRequest.setBorderColor(request, color);
            return this;
        }

        /**
         * 裁切为圆形(同圆角不能同时设置)
         */
        public ImageRequestBuilder2 setCircle(boolean used) {
            // Choosing a circle discards any corner array. Passing false only clears the flag and
            // leaves the corners as they were.
            LoadRequest.setCircle(request, used);
            if (used) {
                LoadRequest.setCorners(request, null);
            }
            return this;
        }

        /**
         * 圆角(同圆形不能同时设置),四个角使用相同半径
         */
        public ImageRequestBuilder2 setCornerRadius(float radius) {
            // Fills all eight slots with one value, so setCornerRadius(8) yields
            // {8,8,8,8,8,8,8,8}.
            return setCorners(new float[]{
                    radius, radius, radius, radius, radius,
                    radius, radius, radius
            });
        }

        /**
         * Each corner's radius is written as a pair. For example, (4, 0, 0, 4) becomes
         * {4,4,0,0,0,0,4,4}, which rounds only the left corners.
         */
        public ImageRequestBuilder2 setCornerRadii(float lt, float rt, float rb, float lb) {
            return setCorners(new float[]{lt, lt, rt, rt, rb, rb, lb, lb});
        }

        /**
         * 圆角(同圆形不能同时设置)
         * params 用于圆角的半径,依次顺时针方向(左上角-右上角-右下角-左下角)
         */
        public ImageRequestBuilder2 setCorners(float[] radii) {
            // The array is stored without copying, so later changes the caller makes to it show up
            // in the request.
            LoadRequest.setCorners(request, radii);
            // Only a full eight-entry array cancels circle mode. Null or a shorter array is stored
            // but leaves the flag unchanged, so setCircle(true) followed by setCorners(null) still
            // gives a circle.
            if (radii != null && radii.length == 8) {
                LoadRequest.setCircle(request, false);
            }
            return this;
        }

        public ImageRequestBuilder2 setLoading(@DrawableRes int res, ImageView.ScaleType scaleType) {
            request.loadingRes = res;
            request.loadingScaleType = scaleType;
            return this;
        }

        /**
         * 设置在填充图片上的染色遮盖效果
         */
        public ImageRequestBuilder2 setOverlayColor(int overlayColor) {
            LoadRequest.setOverlayColor(request, overlayColor);
            return this;
        }

        /**
         * 图片模糊效果
         */
        public ImageRequestBuilder2 setBlur(int blur) {
            // The int is widened to float when stored.
            LoadRequest.setBlur(request, blur);
            return this;
        }

        public ImageRequestBuilder2 setError(@DrawableRes int res, ImageView.ScaleType scaleType) {
            request.errorRes = res;
            request.errorScaleType = scaleType;
            return this;
        }

        public ImageRequestBuilder2 setEmpty(@DrawableRes int res, ImageView.ScaleType scaleType) {
            request.emptyRes = res;
            request.emptyScaleType = scaleType;
            return this;
        }

        public ImageRequestBuilder2 setFadeDuration(int durationMs) {
            request.fadeDuration = durationMs;
            return this;
        }

        public ImageRequestBuilder2 setScaleType(ImageView.ScaleType scaleType) {
            request.scaleType = scaleType;
            return this;
        }

        /**
         * Returns the same instance on every call, so setters called after build still change a
         * request already handed out.
         */
        public LoadRequest build() {
            return request;
        }
    }

    /**
     * 显示控制
     */
    class DisplayOptions {
        /**
         * Every field defaults to 0 or null; nothing here supplies fallback drawables or scale
         * types.
         */
        @DrawableRes
        public int placeholderRes;
        @DrawableRes
        public int errorRes;
        public ImageView.ScaleType errorScaleType;
        @DrawableRes
        public int emptyRes;
        public ImageView.ScaleType emptyScaleType;
        @DrawableRes
        public int loadingRes;
        public ImageView.ScaleType loadingScaleType;
        public ImageView.ScaleType scaleType;
        public int fadeDuration;


        public int progressColor;

        public int getProgressColor() {
            return progressColor;
        }

        public int getPlaceholderRes() {
            return placeholderRes;
        }

        public int getLoadingRes() {
            return loadingRes;
        }

        public ImageView.ScaleType getLoadingScaleType() {
            return loadingScaleType;
        }

        public int getErrorRes() {
            return errorRes;
        }

        public ImageView.ScaleType getErrorScaleType() {
            return errorScaleType;
        }

        public int getFadeDuration() {
            return fadeDuration;
        }

        public int getEmptyRes() {
            return emptyRes;
        }

        public ImageView.ScaleType getEmptyScaleType() {
            return emptyScaleType;
        }

        public ImageView.ScaleType getScaleType() {
            return scaleType;
        }
    }

    /**
     * Builds plain DisplayOptions without shape settings. Like ImageRequestBuilder2, it changes
     * one instance made with the builder and returns that instance from build.
     */
    class DisplayOptionsBuilder {
        public DisplayOptions options = new DisplayOptions();

        public DisplayOptionsBuilder setPlaceholder(@DrawableRes int res) {
            options.placeholderRes = res;
            return this;
        }

        public DisplayOptionsBuilder setLoading(@DrawableRes int res, ImageView.ScaleType scaleType) {
            options.loadingRes = res;
            options.loadingScaleType = scaleType;
            return this;
        }

        public DisplayOptionsBuilder setError(@DrawableRes int res, ImageView.ScaleType scaleType) {
            options.errorRes = res;
            options.errorScaleType = scaleType;
            return this;
        }

        public DisplayOptionsBuilder setEmpty(@DrawableRes int res, ImageView.ScaleType scaleType) {
            options.emptyRes = res;
            options.emptyScaleType = scaleType;
            return this;
        }

        public DisplayOptionsBuilder setFadeDuration(int durationMs) {
            options.fadeDuration = durationMs;
            return this;
        }

        public DisplayOptionsBuilder setScaleType(ImageView.ScaleType scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        public DisplayOptions build() {
            return options;
        }
    }

}
