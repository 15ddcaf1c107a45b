/*
 * Displays an image fetched asynchronously by URL through the raw cache engine, drawing it either
 * as a bitmap stretched to the bounds or as scaled vector paths. The drawable observes the load
 * itself: setImageUrl only resets state and invalidates, and the next draw starts the load.
 * onSubscribe, onNext, onError and onComplete then record the subscription, the image and its
 * size, or the failure. Loads are retried from draw until two errors have occurred for the current
 * URL. One Paint carries alpha and color filter for both drawing paths.
 */
package app.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.RawCacheEngine;
import app.vector.PathGroup;

import app.loader.CacheManager;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observer;

public class RemoteImageDrawable extends Drawable implements Observer<Object>
{
    public String imageUrl;
    public final Paint paint;
    /**
     * Holds the last emitted object; only PathGroup and Bitmap values are drawn, while any other
     * non-null value is kept but draws nothing.
     */
    public Object image;
    public Disposable subscription;
    /**
     * Reset to 0 whenever the URL changes; once it reaches 2, draw stops starting new loads for
     * that URL.
     */
    public int errorCount = 0;
    public int intrinsicWidth;
    public int intrinsicHeight;

    public RemoteImageDrawable()
    {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public RemoteImageDrawable(String url)
    {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setImageUrl(url);
    }

    /**
     * Any active load is disposed first so that only one subscription can deliver into this
     * drawable at a time.
     */
    private void loadImage()
    {
        if (this.subscription != null && !this.subscription.isDisposed())
            this.subscription.dispose();

        if (this.imageUrl != null && this.imageUrl.isEmpty() == false)
            CacheManager.getEngine(RawCacheEngine.class).getResourceAsync(this.imageUrl).subscribe(this);

        else if (image != null)
        {
            image = null;
            invalidateSelf();
        }
    }

    public void setImageUrl(String imageUrl)
    {
        // TextUtils.equals treats two nulls as equal, so setting the same URL, or null twice,
        // keeps the current image and error count.
        if (TextUtils.equals(this.imageUrl, imageUrl) == false)
        {
            if (this.subscription != null)
                this.subscription.dispose();
            this.errorCount = 0;
            this.intrinsicWidth = this.intrinsicHeight = 0;
            this.image = null;
            this.imageUrl = imageUrl;
            // No load starts here; the invalidation leads to a draw, which sees image == null and
            // calls loadImage.
            invalidateSelf();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        Rect bounds = getBounds();

        if (image != null && bounds.width() > 0 && bounds.height() > 0)
        {
            // The drawing helpers work in coordinates relative to the bounds origin; the matching
            // translate below undoes this shift.
            canvas.translate(bounds.left, bounds.top);

            if (image instanceof PathGroup)
                drawPicture(canvas, bounds, (PathGroup) image);

            else if (image instanceof Bitmap)
                drawBitmap(canvas, bounds, (Bitmap) image);

            canvas.translate(-bounds.left, -bounds.top);
        }

        // Retry loading lazily until two failures have occurred
        else if (this.imageUrl != null && this.imageUrl.isEmpty() == false && image == null && errorCount < 2)
        {
            // An existing, undisposed subscription means a load is still in flight, so a second
            // one is not started on every redraw.
            if (this.subscription == null || this.subscription.isDisposed())
                loadImage();
        }
    }

    public final void drawBitmap(Canvas canvas, Rect bounds, Bitmap bitmap)
    {
        if (bitmap.isRecycled())
            return;

        // A null source rect draws the whole bitmap, stretched to fill the bounds without keeping
        // its aspect ratio.
        canvas.drawBitmap(bitmap, null, bounds, this.paint);
    }

    public final void drawPicture(Canvas canvas, Rect bounds, PathGroup pathGroup)
    {
        if (pathGroup.isValid() == false)
            return;

        int checkpoint = canvas.save();
        // The drawable's alpha is saved because the loop overwrites the shared paint's alpha for
        // every item; it is put back after the loop.
        int alpha = this.paint.getAlpha();
        // Scaling is non-uniform: 200x100 bounds over a 100x100 group give ratios 2 and 1.
        float ratio1 = bounds.width() * 1.0f / pathGroup.getWidth();
        float ratio2 = bounds.height() * 1.0f / pathGroup.getHeight();

        canvas.scale(ratio1, ratio2);

        for (int i = 0, size = pathGroup.getItems().size(); i < size; i++)
        {
            PathGroup.PathItem item = pathGroup.getItems().get(i);

            // A color of 0 means the item has no fill, and only its stroke, if any, is drawn.
            if (item.getColor() != 0)
            {
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setColor(item.getColor());
                // Item alpha is multiplied by the drawable's alpha: item alpha 128 with drawable
                // alpha 128 gives 128 * 128 / 255 = 64.
                this.paint.setAlpha(Color.alpha(item.getColor()) * alpha / 255);
                canvas.drawPath(item.getPath(), this.paint);
            }

            if (item.hasStroke())
            {
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setColor(item.stroke.color);
                this.paint.setAlpha(Color.alpha(item.stroke.color) * alpha / 255);
                this.paint.setStrokeWidth(item.stroke.width);
                this.paint.setStrokeCap(item.stroke.cap != null ? item.stroke.cap : Paint.Cap.BUTT);
                this.paint.setStrokeJoin(item.stroke.join != null ? item.stroke.join : Paint.Join.MITER);

                if (item.stroke.dashes != null && item.stroke.dashes.length > 0)
                {
                    float[] dashArray = item.stroke.dashes;

                    // A single dash length is doubled into equal on and off intervals, because
                    // DashPathEffect needs at least two values.
                    if (dashArray.length == 1)
                        dashArray = new float[] { item.stroke.dashes[0], item.stroke.dashes[0] };

                    PathEffect effect = new DashPathEffect(dashArray, 0);
                    this.paint.setPathEffect(effect);
                }

                else
                    this.paint.setPathEffect(null);

                canvas.drawPath(item.getPath(), this.paint);
            }
        }

        this.paint.setAlpha(alpha);
        canvas.restoreToCount(checkpoint);
    }

    @Nullable
    @Override
    public ColorFilter getColorFilter()
    {
        return paint.getColorFilter();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {
        if (paint.getColorFilter() != colorFilter)
        {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth()
    {
        // Before an image arrives the Drawable default applies, which reports no intrinsic size.
        return image != null ? intrinsicWidth : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight()
    {
        return image != null ? intrinsicHeight : super.getIntrinsicHeight();
    }

    @Override
    public void onSubscribe(Disposable disposable)
    {
        subscription = disposable;
    }

    @Override
    public void onNext(Object obj)
    {
        // The size is taken only from a PathGroup or a Bitmap; for other types the previous
        // intrinsic size stays, which after setImageUrl is 0.
        image = obj;

        if (image != null)
        {
            if (image instanceof PathGroup)
            {
                intrinsicWidth = (int) ((PathGroup) obj).getWidth();
                intrinsicHeight = (int) ((PathGroup) image).getHeight();
            }

            else if (image instanceof Bitmap)
            {
                intrinsicWidth = ((Bitmap) obj).getWidth();
                intrinsicHeight = ((Bitmap) image).getHeight();
            }
        }

        invalidateSelf();
    }

    @Override
    public void onError(Throwable error)
    {
        // Clearing the subscription lets the next draw retry, as long as fewer than two errors
        // have been counted.
        errorCount++;
        subscription = null;
    }

    @Override
    public void onComplete()
    {
        subscription = null;
    }

    @Override
    public int getAlpha()
    {
        return paint.getAlpha();
    }

    @Override
    public void setAlpha(int alpha)
    {
        // Invalidates only on a real change, which avoids redraw loops when the same alpha is set
        // again.
        if (paint.getAlpha() != alpha)
        {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }
}
