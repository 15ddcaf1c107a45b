/*
 * Shows an image layer: it loads a bitmap by uri through a cache, decodes it with filters,
 * adjustments and an optional bitmap mask, then draws it clipped by a path mask or rounded
 * corners, or draws a dashed placeholder when there is no image. Every image change goes through
 * loadImage, which queues a BitmapLoader in loadTasks and starts it through UriCacheEngine. The
 * loader decodes in decodeBitmap, stores the result with setBitmap, and then calls
 * removeAndLoadNext, which starts the newest queued request and cancels the rest. The bitmap, mask
 * and loadTasks fields are shared across threads, so they are read and written under this object's
 * lock or through a local snapshot.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.RawCacheEngine;
import app.cache.UriCacheEngine;
import app.edit.SharedCache;
import app.filter.BitmapFilter;
import app.filter.FilterFactory;
import app.filter2.GpuFilterEffect;
import app.loader.CacheManager;
import app.loader.LayerObserver;
import app.media.MediaUtils;
import app.style.CropRect;
import app.style.Gradient;
import app.style.Tag;
import log.Logger;
import app.vector.PathGroup;
import app.vector.ScalablePath;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * 图片图层
 */
public class ImageLayer <T extends app.layer.ImageLayer> extends LayerBase<T> {

    /**
     * Built once by getDashEffect from the scale passed on its first call, and not rebuilt when
     * the scale changes later.
     */
    public DashPathEffect dashEffect;
    public Bitmap bitmap;
    /**
     * Holds null, a ScalablePath that clips at draw time, or a Bitmap that decodeBitmap bakes into
     * the image; it is replaced under the lock in setMaskValue and loadShader.
     */
    public Object mask;
    /**
     * Index 0 holds the newest request, and a running loader stays in the list until its own
     * callback removes it, so a non-empty list means a load is in flight.
     */
    public final List<BitmapLoader> loadTasks = new ArrayList<>();
    public ShadeObserver shadeObserver;//shade loader
    /**
     * Reused by drawBitmap and drawPlaceholder so that drawing allocates no new rectangles.
     */
    public Rect srcRect;
    public RectF dstRect;
    /**
     * Created lazily with the placeholder grey and SRC_IN, so a bitmap mask is drawn as a flat
     * grey silhouette.
     */
    public PorterDuffColorFilter tintFilter;

    public ImageLayer(@NonNull T content) {
        super(content);
    }

    @Override
    public T getLayerData() {
        return super.getLayerData();
    }

    // 前脸或者主体脸 脸框宽 其他脸框宽
    public CropRect computeFaceCrop(float[] sourceFaceBox) {
        if(sourceFaceBox == null || sourceFaceBox.length < 4) {
            return null;
        }
        float[] targetFaceBox = getLayerData().getFacebox();
        if(targetFaceBox == null || targetFaceBox.length < 4) {
            return null;
        }

        //将脸框变换到目标脸框里
        float scale = targetFaceBox[2] * 1.0f / sourceFaceBox[2];
        float dx = scale * sourceFaceBox[0] - targetFaceBox[0];
        float dy = scale * sourceFaceBox[1] - targetFaceBox[1];
        //取原始CROP as 窗框
        CropRect crop = getLayerData().getCrop();
        if(crop == null) {
            crop = new CropRect(0, 0, 1, 1);
        }
        Logger.debug(crop);
        //窗框按dx和dy进行调整
        CropRect rf = new CropRect(Math.max(0, crop.left + dx), Math.max(0, crop.top + dy),
                Math.min(crop.right + dx, 1), Math.min(1, crop.bottom + dy));
        return rf;
    }

    /**
     * At scale 2 the dash and the gap are each 11 units, so the dashes keep the same length on
     * screen as the canvas scale grows.
     */
    public final DashPathEffect getDashEffect(float scale) {
        if (dashEffect == null) {
            float value = 22.0f / scale;
            dashEffect = new DashPathEffect(new float[]{value, value}, 0);
        }
        return dashEffect;
    }

    // 解码并应用滤镜、调节和蒙版，取消时返回null
    public Bitmap decodeBitmap(Uri uri, CropRect crop, Disposable disposable) {
        if(disposable != null && disposable.isDisposed()) {
            return null;
        }
        float scale = 1;

        if(getContainer() != null) {
            scale = getContainer().getScale();
        }
        T data = getLayerData();
        if(crop == null) {
            crop = new CropRect();
        }
        // Writes the crop into the layer data before decoding, so the data keeps this crop even if
        // the load is cancelled afterwards.
        getLayerData().setCrop(crop);
        // Asks for the content size times the container scale, so a 300×200 layer at scale 2 is
        // decoded at about 600×400.
        Bitmap bitmap = uri == null ?  null : SharedCache.obtain(app.export.BitmapLoader.class).
                loadBitmap(uri, getLayerData().getContentW() * scale, data.getContentH() * scale, data.getCrop());
        if(disposable != null && disposable.isDisposed()) {
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return null;
        }
        // Filters run in list order, each on the previous result, and a tag with no matching
        // filter is skipped.
        if(bitmap != null && data.isFiltesValid()) {
            List<Tag> tags = data.getFilters();
            for(Tag tag : tags) {
                    BitmapFilter filter = FilterFactory.createFilter(tag.key, tag.intensity);
                    if(filter == null) {
                        continue;
                    }
                    bitmap = filter.apply(bitmap);
                if(disposable != null && disposable.isDisposed()) {
                    if(bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return null;
                }
            }
        }
        if(bitmap != null) {
            GPUImageFilterGroup filter = FilterFactory.createAdjustments(data.getAdjust());
            if(filter != null) {
                bitmap = new GpuFilterEffect(0, filter).apply(bitmap);
                if(disposable != null && disposable.isDisposed()) {
                    if(bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return null;
                }
            }
        }
        // Copies the mask under the lock, because setMaskValue can replace it from another thread.
        // Only a Bitmap mask is baked in here, while a path mask is applied as a clip in
        // drawContent.
        Bitmap m = null;
        synchronized (this) {
            if(mask != null && mask instanceof Bitmap && !((Bitmap) mask).isRecycled()) {
                m = (Bitmap) mask;
            }
        }
        if(m != null && !m.isRecycled()) {
            bitmap = SharedCache.obtain(app.export.BitmapLoader.class).maskBitmap(bitmap, m);
        }
        if(disposable != null && disposable.isDisposed()) {
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return null;
        }
        return bitmap;
    }

    /**
     * 仅仅用于绘制
     */
    @Override
    public void drawContent(Canvas canvas, boolean mosaic, T data, Paint paint, Map<String, String> params) {
        // An empty fill-image slot draws only the placeholder and skips clipping.
        if(data.isFillImage() && TextUtils.isEmpty(data.getUri())) {
            drawPlaceholder(canvas, data, paint);
            return;
        }
        // Uses a local copy so that a mask swapped on another thread cannot change between the
        // type check and the cast.
        Object mask = this.mask;
        if (mask != null) {
            if(mask instanceof ScalablePath) {
                ((ScalablePath) mask).resize((int) data.getContentW(), (int) data.getContentH());
                canvas.clipPath(((ScalablePath) mask).getPath(), Region.Op.INTERSECT);
            }
        } else if(data.isRoundingValid()){//边角和Shade不能共用，
            Path path = MediaUtils.roundedRectPathFromArray(data.getContentW(), data.getContentH(), data.getRounding());
            canvas.clipPath(path, Region.Op.INTERSECT);
        }
        // A paint that carries a shader, such as a gradient, fills the content rectangle in place
        // of the bitmap.
        if(paint.getShader() != null) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, data.getContentW(), data.getContentH(), paint);
        } else {
            drawBitmap(canvas, data, paint);
        }
    }

    /**
     * Synchronized with setBitmap, so the bitmap cannot be recycled while it is being drawn. The
     * whole bitmap is stretched to the content size.
     */
    public final synchronized void drawBitmap(Canvas canvas, T data, Paint paint) {
        if(bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if(srcRect == null) {
            srcRect = new Rect();
        }
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if(dstRect == null) {
            dstRect = new RectF();
        }
        dstRect.set(0, 0, data.getContentW(), data.getContentH());
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    @Override
    public boolean canCache() {
        return false;
    }

    /**
     * Draws only while the shade is not pending, that is, when a mask is set or no shade is named;
     * while a shade is still loading nothing is drawn. The outline width is 2/scale.
     */
    public final void drawPlaceholder(Canvas canvas, T data, Paint paint) {
        RenderContext attachment = getContainer();
        if(attachment == null) {
            return;
        }
        if(mask != null || TextUtils.isEmpty(data.getShade())) {
            float scale = attachment.getScale();
            float der = 2 / scale;
            int clr = 0xFFEAEAEA;
            setPaintColor(clr);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStrokeWidth(der);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            Object mask = this.mask;
            if(mask != null) {
                if (mask instanceof Bitmap && !((Bitmap) mask).isRecycled()) {
                    Bitmap bitmap = (Bitmap) mask;
                    if(tintFilter == null) {
                        tintFilter = new PorterDuffColorFilter(clr, PorterDuff.Mode.SRC_IN);
                    }
                    if (srcRect == null) {
                        srcRect = new Rect();
                    }
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    if (dstRect == null) {
                        dstRect = new RectF();
                    }
                    dstRect.set(0, 0, data.getContentW(), data.getContentH());
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColorFilter(tintFilter);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                    paint.setColorFilter(null);
                } else if(mask instanceof ScalablePath) {
                    // Example at scale 2: der starts at 1, the canvas shifts by (1,1), der becomes
                    // 2 for a 1-unit stroke, the path is resized to width−2 and height−2, and the
                    // final shift of −der/2 = −1 restores the canvas.
                    canvas.translate(der, der);
                    der *= 2;
                    paint.setStrokeWidth(der);
                    ((ScalablePath) mask).resize((int) (data.getContentW() - der), (int) (data.getContentH() - der));
                    setPaintColor(clr);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setPathEffect(null);
                    canvas.drawPath(((ScalablePath) mask).getPath(), paint);
                    setPaintColor(0xFF888888);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setPathEffect(getDashEffect(scale));
                    canvas.drawPath(((ScalablePath) mask).getPath(), paint);
                    paint.setPathEffect(null);
                    setPaintColor(clr);
                    paint.setStyle(Paint.Style.FILL);
                    // The fill is drawn again over the dashed stroke, so the inner half of the
                    // dashes is covered and only the outer edge shows.
                    canvas.drawPath(((ScalablePath) mask).getPath(), paint);
                    canvas.translate(-der/2, -der/2);
                }
            } else if(data.isRoundingValid()) {
                // The rectangle is shrunk by 2·der and moved in by der, so the stroke stays inside
                // the content bounds. The canvas shift is undone at the end.
                Path path = MediaUtils.roundedRectPathFromArray(data.getContentW() - der * 2,
                        data.getContentH() - der * 2, data.getRounding());
                canvas.translate(der, der);
                setPaintColor(clr);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setPathEffect(null);
                canvas.drawPath(path, paint);
                setPaintColor(0xFF888888);
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(getDashEffect(scale));
                canvas.drawPath(path, paint);
                paint.setPathEffect(null);
                canvas.translate(-der, -der);
            } else {
                canvas.drawRect(0, 0, data.getContentW(), data.getContentH(), paint);
                setPaintColor(0xFF888888);
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(getDashEffect(scale));
                canvas.drawRect(0, 0, data.getContentW(), data.getContentH(), paint);
                paint.setPathEffect(null);
            }
            // Draws a plus sign at the layer centre with arms 30/scale long and a stroke 4/scale
            // wide, so at scale 2 the arms are 15 units long.
            der = 30 / scale;
            setPaintColor(0xFF888888);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(4 / scale);
            canvas.drawLine( data.getW() / 2.0f, data.getH() / 2.0f - der, data.getW() / 2.0f, data.getH() / 2.0f + der, paint);
            canvas.drawLine( data.getW() / 2.0f - der, data.getH() / 2.0f, data.getW() / 2.0f + der, data.getH() / 2.0f, paint);
        }
    }

    @Override
    public boolean overlaps(LayerBase layerBase) {
        // Returns true for any other image layer and false for every other layer type.
        return layerBase instanceof ImageLayer;
    }

    // 移除已完成的任务，只保留最新一个继续加载
    public final synchronized boolean removeAndLoadNext(BitmapLoader loader) {
        BitmapLoader next = null;
        if(loader != null) {
            loadTasks.remove(loader);
            loader.cancel();
        }
        if(loadTasks.size() > 0) {
            next = loadTasks.get(0);
        }
        if(next != null) {
            int s = loadTasks.size();
            for(int i = 1; i < s; i++) {
                loadTasks.remove(1).cancel();
            }
            getLayerData().setShader(null);
            // The loader serves both as the map function that decodes the cached Uri and as the
            // subscriber that receives the result.
            CacheManager.cacheFor(UriCacheEngine.class).getResourceAsync(resolveKey(BitmapLoader.getUri(next))).
                    map(next).observeOn(io.reactivex.schedulers.Schedulers.io()).
                    subscribe(next);
            return true;
        }
        return false;
    }

    @Override
    public void loadShader(T content) {
        super.loadShader(content);
        if(mask == null && !TextUtils.isEmpty(content.getShade())) {
            if(shadeObserver != null && ! shadeObserver.isDisposed()) {
                shadeObserver.dispose();
            }
            Object obj = CacheManager.cacheFor(RawCacheEngine.class).getResource(content.getShade());
            synchronized (this) { //同步保证安全
                if(obj == null) {
                    mask = null;
                } else if(obj instanceof PathGroup && ((PathGroup) obj).isValid()) {
                    mask = new ScalablePath((PathGroup)obj);
                } else if(obj instanceof Bitmap && ! ((Bitmap) obj).isRecycled()) {
                    mask = obj;
                } else {
                    mask = null;
                }
            }
        }
        if(bitmap == null && !TextUtils.isEmpty(content.getUri())) {
            // cancelPendingLoads first copies the newest queued uri and crop into the layer data.
            // The decode that follows passes a null disposable, so it cannot be cancelled.
            cancelPendingLoads();
            setBitmap(decodeBitmap(CacheManager.cacheFor(UriCacheEngine.class).getResource(resolveKey(
                    content.getUri())), getLayerData().getCrop(), null));
        }
    }

    /**
     * A non-empty shade is delivered later to ShadeObserver. An empty one clears the mask at once
     * and redraws only if setMaskValue reports a visible change.
     */
    public void loadShade(String shade) {
        getLayerData().setShade(shade);
        if (shadeObserver != null) {
            shadeObserver.dispose();
        } else {
            shadeObserver = new ShadeObserver(this);
        }
        if (!TextUtils.isEmpty(shade)) {
            CacheManager.cacheFor(RawCacheEngine.class).getResourceAsync(shade).subscribe(shadeObserver);
        } else if(setMaskValue(null)) {
            invalidate();
        }
    }

    @Override
    public void attach(RenderContext target) {
        super.attach(target);
        // Attaching fetches the shade again, so the mask is rebuilt after a detach has cleared it.
        loadShade(getLayerData().getShade());
    }

    public void reload() {
        loadImage(getLayerData().getUri(), getLayerData().getCrop());
    }

    /**
     * Each adjustment change re-decodes from the current uri and crop. If the uri is empty,
     * loadImage clears the image instead.
     */
    public void putAdjust(String key, int intensity) {
        if(TextUtils.isEmpty(key)) {
            return;
        }
        getLayerData().putAdjust(key, intensity);
        loadImage(getLayerData().getUri(), getLayerData().getCrop());
    }

    /**
     * With nothing queued, the loader starts immediately and stays in loadTasks while it runs. Otherwise it
     * goes to the front, and removeAndLoadNext starts it after the running load finishes. An empty
     * uri cancels everything and clears the image instead.
     */
    public final void loadImage(String uri, CropRect crop) {
        if(!TextUtils.isEmpty(uri)) {
            BitmapLoader loader = new BitmapLoader(this, uri, crop);
            synchronized (this) { //同步保证安全
                if(loadTasks.size() > 0) {
                    loadTasks.add(0, loader);
                } else {
                    loadTasks.add(loader);
                    getLayerData().setShader(null);
                    CacheManager.cacheFor(UriCacheEngine.class).getResourceAsync(resolveKey(
                            uri)).map(loader).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(loader);
                }
            }
        } else {
            // cancelPendingLoads saves the front loader's uri into the data, and setUri(null) on
            // the next line overrides it, so the cleared state wins.
            cancelPendingLoads();
            getLayerData().setUri(null);
            getLayerData().setCrop(null);
            setBitmap(null);
            markDirty(true);
        }
    }

    @Override
    public void detach(RenderContext target) {
        // Cancels the loads before releasing the bitmap, so that no loader can set a new bitmap
        // after the layer is detached.
        cancelPendingLoads();
        if (shadeObserver != null) {
            shadeObserver.cancel();
            shadeObserver = null;
        }
        mask = null;
        setBitmap(null);
        super.detach(target);
    }

    /**
     * Recycles the previous bitmap unless it is the same instance being set again, so no caller
     * may keep drawing an old bitmap after replacing it.
     */
    public final synchronized void setBitmap(Bitmap b) {
        if(b == null) {
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        } else {
            if(bitmap != null && !bitmap.isRecycled()  && b != bitmap ) {
                bitmap.recycle();
            }
            bitmap = b;
        }
    }

    /**
     * An empty key gives a null list, which clears all filters.
     */
    public void setFilter(String key, int intensity) {
        ArrayList<Tag> filters = null;
        if(!TextUtils.isEmpty(key)) {
            filters = new ArrayList<>();
            filters.add(new Tag(key, intensity));
        }
        setFilters(filters);
    }

    @Override
    public void updateIndex(String tag, int value) {
        // A "zoom" value of 1 re-decodes when nothing is loading, because the decode size depends
        // on the container scale.
        if("zoom".equals(tag) && value == 1 && !TextUtils.isEmpty(getLayerData().getUri()) && loadTasks.size() < 1) {
            loadImage(getLayerData().getUri(), getLayerData().getCrop());
        }
        super.updateIndex(tag, value);
    }

    public void setFilters(ArrayList<Tag> filters) {
        getLayerData().setFilters(filters);
        loadImage(getLayerData().getUri(), getLayerData().getCrop());
    }

    /**
     * Values within 0.001 of the stored ones count as unchanged. Rounding only redraws, because it
     * is applied as a clip and not baked into the bitmap.
     */
    public void setRounding(float tl, float tr, float br, float bl) {
        float[] rounding = getLayerData().getRounding();
        if(Math.abs(tl - rounding[0]) < 0.001  &&
            Math.abs(tr - rounding[1]) < 0.001  &&
                Math.abs(br - rounding[2]) < 0.001  &&
                Math.abs(bl - rounding[3]) < 0.001) {
            return;
        }
        getLayerData().setRounding(tl, tr, br, bl);
        markDirty(false);
    }

    public void updateShade(String shade) {
        // TextUtils.equals treats two nulls as equal, so clearing a shade that is already clear
        // does nothing.
        if(!TextUtils.equals(shade, getLayerData().getShade())) {
            loadShade(shade);
        }
    }

    /**
     * Returns true when the caller only needs to redraw. It returns false when nothing changed or
     * when a re-decode was started, in which case the loader redraws on completion.
     */
    public final boolean setMaskValue(Object obj) {
        if(this.mask == obj) {
            if(bitmap == null && !TextUtils.isEmpty(getLayerData().getUri()) && loadTasks.size() < 1) {
                loadImage(getLayerData().getUri(), getLayerData().getCrop());
            }
            return false;
        }
        // A re-decode is needed when a Bitmap mask is removed or added while a uri is set, because
        // such masks live in the decoded pixels. Example: replacing a Bitmap mask with a path mask
        // sets sync to true and reloads the image.
        boolean sync = this.mask != null && this.mask instanceof Bitmap && !TextUtils.isEmpty(getLayerData().getUri());
        synchronized (this) { //同步保证安全
            if(obj == null) {
                mask = null;
            } else if(obj instanceof PathGroup && ((PathGroup) obj).isValid()) {
                mask = new ScalablePath((PathGroup)obj);
            } else if(obj instanceof Bitmap && !((Bitmap) obj).isRecycled()) {
                mask = obj;
                sync = !TextUtils.isEmpty(getLayerData().getUri());
            } else {
                mask = null;
            }
        }
        // Even without a mask change that needs a re-decode, a layer with a uri and no bitmap
        // falls through and starts loading.
        if(!sync && (bitmap != null || TextUtils.isEmpty(getLayerData().getUri()))) {
            return true;
        }
        loadImage(getLayerData().getUri(), getLayerData().getCrop());
        return false;
    }

    @Override
    public boolean applyContent(String uri) { //内部异步
        // The same uri reloads with the stored crop, while a new uri starts with no crop.
        if(TextUtils.equals(uri, getLayerData().getUri())) {
            loadImage(uri, getLayerData().getCrop());
        } else {
            getLayerData().setUri(uri);
            loadImage(uri, null);
        }
        return true;
    }

    public void setImage(String uri) {
        setImageWithCrop(uri, null);
    }

    public void setImageWithCrop(String uri, CropRect crop) {
        setImageWithFacebox(uri, crop, null);
    }

    /**
     * A non-empty uri clears the solid background and the gradient. The stored facebox is kept
     * only when no facebox is passed and the uri is unchanged.
     */
    public void setImageWithFacebox(String uri, CropRect crop, float[] facebox) {
        boolean sync = false;
        if(uri != null && !uri.isEmpty()) {
            getLayerData().setBackground(0);
            applyShaderParam(null, false);
        }
        float[] fb = null;
        if(facebox != null || !TextUtils.equals(uri, getLayerData().getUri())) {
            fb = facebox;
        } else {
            fb = getLayerData().getFacebox();
        }
        // Loads when matches(uri) is false or when the uri is unchanged; in every other case only
        // the data is updated.
        if(!matches(uri) || TextUtils.equals(uri, getLayerData().getUri())) {
            sync = true;
        }
        getLayerData().setUri(uri);
        getLayerData().setFacebox(fb);
        if(sync) {
            loadImage(uri, crop);
        }
    }

    @Override
    public void setBackground(int color) {
        super.setBackground(color);
        // A non-zero colour replaces both the gradient and the image.
        if(color != 0) {
            applyShaderParam(null, false);
            loadImage(null, null);
        }
    }

    @Override
    public void setShaderParam(Gradient param) {
        super.setShaderParam(param);
        // A gradient that is not of type "color" replaces both the background colour and the
        // image. A colour gradient or null only redraws.
        if(param != null && !"color".equals(param.getType())) {
            getLayerData().setBackground(0);
            loadImage(null, null);
        } else {
            markDirty(true);
        }
    }

    public void onReset() { ;
    }

    public void removeAdjust(String key) {
        if(TextUtils.isEmpty(key)) {
            return;
        }
        getLayerData().delAdjust(key);
        loadImage(getLayerData().getUri(), getLayerData().getCrop());
    }

    public void clearAdjust() {
        getLayerData().setAdjust(null);
        loadImage(getLayerData().getUri(), getLayerData().getCrop());
    }

    public static class BitmapLoader extends LayerObserver<Bitmap, ImageLayer> implements Function<Uri, Bitmap> {
        public final String uri;
        public final CropRect crop;

        public BitmapLoader(ImageLayer target, String uri, CropRect crop) {
            super(target);
            this.crop = crop;
            this.uri = uri;
        }

        @Override
        public Bitmap apply(@io.reactivex.annotations.NonNull Uri uri) throws Exception {
            ImageLayer target = getTarget();
            // Skips the decode for a layer with zero content size. Returning null from an RxJava 2
            // map ends the stream with an error, so onError then removes the task.
            if(target != null && target.getLayerData().getContentW() > 0 && target.getLayerData().getContentH() > 0) {
                return target.decodeBitmap(uri, crop, getDisposable());
            }
            return null;
        }

        @Override
        public void onNext(@io.reactivex.annotations.NonNull ImageLayer target, Bitmap bitmap) {
            // Stores and draws the bitmap before removeTask starts the next queued load.
            applyBitmap(target, bitmap);
            target.invalidate();
            removeTask(target, this);
        }

        @Override
        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
            // Removing the task matters even on failure. Without it, loadTasks stays non-empty and
            // every later loadImage would only queue and never start.
            super.onError(e);
            ImageLayer target = getTarget();
            if(target != null) {
                removeTask(target, this);
            }
            Logger.log("BitmapObserver onError 图片加载失败:" + e.getLocalizedMessage(), uri, target);
        }

        public static String getUri(BitmapLoader loader) {
            return loader.uri;
        }

        public static CropRect getCrop(BitmapLoader loader) {
            return loader.crop;
        }
    }

    /**
     * The front loader is the newest request, so its uri and crop are written to the data before
     * cancelling. A later reload or loadShader then uses the latest requested image.
     */
    public final synchronized void cancelPendingLoads() {
        if(loadTasks.size() > 0) {
            //保存当前参数
            {
                BitmapLoader loader = loadTasks.get(0);
                if(loader != null) {
                    getLayerData().setUri(BitmapLoader.getUri(loader));
                    getLayerData().setCrop(BitmapLoader.getCrop(loader));
                }
            }
            Iterator<BitmapLoader> iterator = loadTasks.iterator();
            while (iterator.hasNext()) {
                BitmapLoader loader = iterator.next();
                if (loader != null) {
                    loader.cancel(); // 取消每个disposable
                }
            }
            loadTasks.clear();
        }
    }

    public static class ShadeObserver extends LayerObserver<Object, ImageLayer> {
        public ShadeObserver(ImageLayer target) {
            super(target);
        }

        @Override
        public void onNext(@io.reactivex.annotations.NonNull ImageLayer target, Object o) {
            // Redraws only when setMaskValue reports that a redraw alone is enough. Otherwise the
            // reload it started will redraw.
            if(applyMask(target, o)) {
                target.invalidate();
            }
        }

        @Override
        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
            super.onError(e);
        }
    }

    public static boolean removeTask(ImageLayer target, BitmapLoader loader) {
        return target.removeAndLoadNext(loader);
    }

    public static void applyBitmap(ImageLayer target, Bitmap bitmap) {
        target.setBitmap(bitmap);
    }

    public static boolean applyMask(ImageLayer target, Object o) {
        return target.setMaskValue(o);
    }
}
