package app.image.request;

import android.net.Uri;

import strictness.StrictnessAnnotation;

@StrictnessAnnotation(StrictnessAnnotation.VisibilityLevel.LOCAL)
public class ImageInfo2 {

    /**
     * Shared empty instance; its width, height and size are -1 and its origin is NOT_SET.
     */
    public static final ImageInfo2 EMPTY = new ImageInfo2();

    public final int width;
    public final int height;
    public final int size;
    @nullness.Nullable
    public final Uri sourceUri;
    @nullness.Nullable
    public final Object callerContext;
    @nullness.Nullable
    public final ImageOrigin origin;

    /**
     * Creates an empty ImageInfo2 with unset values.
     */
    public ImageInfo2() {
        this.sourceUri = null;
        // The empty instance uses NOT_SET rather than null, so getOrigin() on EMPTY is non-null.
        // The other constructor may still store null.
        this.origin = ImageOrigin.NOT_SET;
        this.callerContext = null;

        // -1 marks a dimension or size that was never set.
        this.width = -1;
        this.height = -1;
        this.size = -1;
    }

    /**
     * @param sourceUri     请求图片链接
     * @param origin        来源
     * @param callerContext 额外的数据
     * @param width         图片宽
     * @param height        图片高
     * @param size          图片大小
     */
    public ImageInfo2(
            Uri sourceUri,
            ImageOrigin origin,
            @nullness.Nullable Object callerContext,
            int width,
            int height,
            int size
    ) {
        // Values are stored as given, with no checks. All fields are final, so an instance never
        // changes after construction.
        this.sourceUri = sourceUri;
        this.origin = origin;
        this.callerContext = callerContext;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    /**
     * @return image width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return image height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return image size
     */
    public int getSize() {
        return size;
    }

    /**
     * @return source uri
     */
    @nullness.Nullable
    public Uri getUri() {
        return sourceUri;
    }

    /**
     * @return image origin
     */
    @nullness.Nullable
    public ImageOrigin getOrigin() {
        return origin;
    }

    /**
     * @return caller context
     */
    @nullness.Nullable
    public Object getCallerContext() {
        return callerContext;
    }
}
