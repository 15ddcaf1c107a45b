/*
 * Shows a bitmap decoded from the layer's uri at the content size multiplied by the container
 * scale. A load runs in one of two ways: synchronously in loadShader, or asynchronously through
 * ImageLoadObserver. The async path maps a cached Uri to a decoded bitmap and observes on the io
 * scheduler. The layer owns its bitmap, and each replacement recycles the previous one. When the
 * paint carries a shader, drawing fills the content box with it; otherwise the bitmap is stretched
 * into that box.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.UriCacheEngine;
import model.ImageStyle;
import app.edit.SharedCache;
import app.export.BitmapLoader;
import app.layer.PortraitLayer;
import app.loader.CacheManager;
import app.loader.LayerObserver;
import log.Logger;
import app.style.Gradient;

import io.reactivex.functions.Function;

import java.util.Map;

/**
 * 图层数据
 **/
public class ImageLayer2<T extends PortraitLayer> extends LayerBase<T> {
    /**
     * Owned by this layer. It is swapped only through setBitmapInternal, which holds the same lock
     * as drawBitmap, so a swap and a draw don't interleave.
     */
    public Bitmap bitmap;
    /**
     * srcRect and dstRect are created lazily in drawBitmap and then reused on every draw.
     */
    public Rect srcRect;
    public RectF dstRect;

    public ImageLayer2(@NonNull T v) {
        super(v);
    }

    @Override
    public T getLayerData() {
        return super.getLayerData();
    }

    @Override
    public T getResolvedData() {
        // Runs computeOrigin_face_bound on the resolved data before returning it.
        T result = super.getResolvedData();
        result.computeOrigin_face_bound();
        return result;
    }

    /**
     * 绑定图片
     *
     * @param bitmap 图片
     */
    private synchronized void setBitmapInternal(Bitmap bitmap) {
        if (bitmap == null) {
            if (this.bitmap != null) {
                if (!this.bitmap.isRecycled()) {
                    this.bitmap.recycle();
                }
            }
            this.bitmap = null;
        } else {
            if (this.bitmap != null) {
                if (!this.bitmap.isRecycled() && this.bitmap != bitmap) {
                    this.bitmap.recycle();
                }
            }
            this.bitmap = bitmap;
        }
    }

    /**
     * 图片解析
     */
    public static class ImageLoadObserver<T extends PortraitLayer> extends LayerObserver<Bitmap, ImageLayer2<T>> implements Function<Uri, Bitmap> {
        /**
         * Kept only so onError can log which uri failed.
         */
        public final String imageUri;

        public ImageLoadObserver(ImageLayer2 layers, String imageUri) {
            super(layers);
            this.imageUri = imageUri;
        }

        @Override
        public Bitmap apply(@io.reactivex.annotations.NonNull Uri t) throws Exception {
            ImageLayer2<T> layer = getTarget();

            return layer == null || layer.getLayerData().getContentW() <= 0f || layer.getLayerData().getContentH() <= 0f ? null :
                    layer.decodeBitmap(t, getDisposable());
        }

        @Override
        public void onResult(@io.reactivex.annotations.NonNull ImageLayer2<T> layer, Bitmap bitmap) {
            ImageLayer2.assignBitmap(layer, bitmap);
            layer.invalidate();
        }

        @Override
        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
            super.onError(e);
            Logger.log("BitmapObserver onError 图片加载失败:" + e.getLocalizedMessage(), imageUri);
        }
    }

    /**
     * 图片转换成功
     *
     * @param layer 图层
     * @param bitmap 转换结果
     */
    public static <T extends PortraitLayer> void assignBitmap(ImageLayer2<T> layer, Bitmap bitmap) {
        layer.setBitmapInternal(bitmap);
    }

    @Override
    public void loadShader(T data) {
        super.loadShader(data);
        if (bitmap == null && !TextUtils.isEmpty(data.getUri())) {
            UriCacheEngine keyProvider = CacheManager.get(UriCacheEngine.class);
            Uri key = keyProvider.getResource(resolveKey(data.getUri()));
            setBitmapInternal(decodeBitmap(key, null));
        }
    }

    /**
     * 加载缩略图
     */
    public final void loadImageUri(final String imageUri) {
        // An empty uri clears the stored uri and the bitmap, then marks the layer dirty.
        if (TextUtils.isEmpty(imageUri)) {
            getLayerData().setUri(null, null);
            setBitmapInternal(null);
            markDirty(true);
        } else {
            ImageLoadObserver observer = new ImageLoadObserver(this, imageUri);
            // Holds the layer lock while clearing the data's shader and starting the load. No load
            // is started when the content width or height is zero or less, so the old bitmap
            // stays.
            synchronized (this) {
                getLayerData().setShader(null);
                if (getLayerData().getContentW() > 0f && getLayerData().getContentH() > 0f) {
                    CacheManager.get(UriCacheEngine.class).getResourceAsync(resolveKey(imageUri))
                            .map(observer)
                            .observeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(observer);
                }
            }
        }
    }

    /**
     * 更新模块属性
     *
     * @param other 属性
     */
    public void applyImageData(app.style.ImageStyle other) {
        // Ignores null or invalid styles. The order is: copy the style, zero the background, drop
        // the shader, start loading the new uri, then invalidate and notify listeners.
        if (other != null && other.isValid()) {
            this.getLayerData().update(other);
            getLayerData().setBackground(0);
            applyShader(null, false);
            loadImageUri(other.getUri());
            this.invalidate();
            this.notifyChanged();
        }
    }

    public boolean canCache() {
        return false;
    }

    /**
     * 两个模块是否可以合并（判断是否可以进行layout）
     *
     * @param other 其它模块
     * @return 是否可以合并
     */
    @Override
    public boolean overlaps(LayerBase other) {
        // True for any ImageLayer2, whatever its type argument.
        return other instanceof ImageLayer2;
    }

    @Override
    public void attach(RenderContext v) {
        super.attach(v);
        // Reloads the image from the stored uri on every attach.
        loadImageUri(getLayerData().getUri());
    }

    @Override
    public void detach(RenderContext v) {
        // Frees the bitmap before the base detach runs.
        setBitmapInternal(null);
        super.detach(v);
    }

    @Override
    public void updateIndex(String key, int val) {
        // A "zoom" update with value 1 reloads a non-empty uri. decodeBitmap reads the container
        // scale at that point, so the reload uses the current scale.
        if ("zoom".equals(key) && val == 1 && !TextUtils.isEmpty(getLayerData().getUri())) {
            loadImageUri(getLayerData().getUri());
        }
        super.updateIndex(key, val);
    }

    /**
     * 设置图片链接
     *
     * @param value 变量值
     */
    @Override
    public boolean applyContent(String value) {
        // Both branches reload. The uri is written only when it differs. If the value equals the
        // stored uri, including both being null, loadImageUri runs with that value; a null or
        // empty value clears the image.
        if (TextUtils.equals(value, getLayerData().getUri())) {
            loadImageUri(value);
        } else {
            getLayerData().setUri(value);
            loadImageUri(value);
        }
        return true;
    }

    /**
     * 设置背景颜色
     *
     * @param color 颜色值
     */
    @Override
    public void setBackground(int color) {
        super.setBackground(color);

        // A non-zero color replaces the image: the shader is dropped and loadImageUri(null) clears
        // the bitmap. Color 0 leaves the image in place.
        if (color != 0) {
            this.applyShader(null, false);
            loadImageUri(null);
        }
    }

    /**
     * 设置背景渐变
     *
     * @param shader 渐变效果
     */
    @Override
    public void setShaderParam(Gradient shader) {
        super.setShaderParam(shader);
        // A null shader or one of type "color" only marks the layer dirty. Any other shader type
        // zeroes the background and clears the image.
        if (shader == null || "color".equals(shader.getType())) {
            this.markDirty(true);
        } else {
            this.getLayerData().setBackground(0);
            loadImageUri(null);
        }
    }


    /**
     * The disposable acts as a cancel flag, and null means the decode can't be cancelled. The
     * target size is the content size times the scale, so content of 200x100 at scale 2 asks for
     * 400x200. If the disposable is disposed after decoding, the new bitmap is recycled and null
     * is returned. A null uri returns null.
     */
    public Bitmap decodeBitmap(Uri uri, io.reactivex.disposables.Disposable logger) {
        if (logger == null || !logger.isDisposed()) {
            float scale = getContainer() != null ? getContainer().getScale() : 1f;
            Bitmap b = null;
            ImageStyle content = getLayerData();
            if (uri != null) {
                BitmapLoader loader = SharedCache.obtain(BitmapLoader.class);
                b = loader.loadBitmap(uri, getLayerData().getContentW() * scale, content.getContentH() * scale, null);
            }
            if (logger != null && logger.isDisposed()) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
                return null;
            }
            if (logger != null && logger.isDisposed()) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
                return null;
            }
            return b;
        } else {
            return null;
        }
    }

    /**
     * 生成图片
     *
     * @param canvas 画布
     * @param paint  画笔
     * @param data   图层数据
     * @param debug  是否为调试状态
     */
    public void drawContent(Canvas canvas, boolean debug, T data, Paint paint, Map<String, String> flags) {
        // A shader on the paint takes priority: the content box is filled with it and the bitmap
        // is not drawn.
        if (paint.getShader() != null) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, data.getContentW(), data.getContentH(), paint);
        } else {
            drawBitmap(canvas, data, paint);
        }
    }

    /**
     * Skips drawing when there is no bitmap or it has been recycled. The whole bitmap maps onto
     * the content box without keeping its aspect ratio, so a 400x200 bitmap drawn into a 100x100
     * box is squeezed horizontally.
     */
    public final synchronized void drawBitmap(Canvas canvas, T data, Paint paint) {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            if (this.dstRect == null) {
                this.dstRect = new RectF();
            }
            if (srcRect == null) {
                srcRect = new Rect();
            }
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.dstRect.set(0, 0, data.getContentW(), data.getContentH());
            canvas.drawBitmap(bitmap, srcRect, this.dstRect, paint);
        }
    }
}
