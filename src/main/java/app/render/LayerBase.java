/*
 * Abstract base for one drawable layer that wraps an ImageStyle data object and a shared Paint.
 * Each setter compares against the current data, writes the change, then calls markDirty, which
 * tells the container and the weakly held listener, or calls notifyChanged, which only tells a
 * LayerContainer. attach sets the container, the shader and the background path; detach releases
 * the shader subscription, the listener and the cached surface. draw moves the canvas to the
 * layer's box, paints an optional rounded background, then either replays a cached PictureCanvas
 * or calls the subclass drawContent directly. Bitmap shaders arrive either synchronously from the
 * disk cache in loadShader or asynchronously through ShaderSubscriber.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;
import app.cache.RawCacheEngine;
import app.canvas2.PictureCanvas;
import app.edit.SharedCache;
import expression.ExpressionEvaluator;
import app.media.MediaUtils;
import model.ImageStyle;
import app.loader.CacheManager;
import app.loader.LayerObserver;
import app.style.Gradient;
import app.canvas.CanvasSurface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 单个渲染图层实体类
 */
public abstract class LayerBase<T extends ImageStyle> {

    /**
     * Owning context; setContainer also resyncs the paint alpha and the index, so assignments
     * should go through it rather than this field.
     */
    public RenderContext container;
    /**
     * Held weakly so the layer does not keep its listener alive; getListener returns null once the
     * referent is collected.
     */
    public WeakReference<LayerBase.LayerListener> listener = null;

    public final T data;
    public final Paint paint;
    /**
     * Stays -1 while there is no container; setContainer sets 1 when one is present, and
     * updateIndex can replace it.
     */
    public int index = -1;
    /**
     * When true, the next draw renders content straight to the canvas instead of from the cached
     * surface, then clears the flag.
     */
    public boolean dirty;
    /**
     * Created lazily by getSurface as a PictureCanvas; released by detach, reset and every
     * non-cached draw.
     */
    public CanvasSurface layerCache;
    /**
     * Rounded rectangle in layer-local coordinates (0,0,w,h); null when there is no background or
     * the size is below 1.
     */
    public Path backgroundPath;
    /**
     * Reused across bitmap shader requests; a new request cancels the previous one on the same
     * object.
     */
    public ShaderSubscriber shaderSubscription;

    public LayerBase(@NonNull T data) {
        // The annotation alone does not reject null at run time, so the explicit check throws.
        if (data == null) {
            throw new RuntimeException("Layer参数不能为null!");
        }
        this.data = data;
        // createPaint can be overridden and may return null, which is why every later use of paint
        // is null-checked.
        this.paint = createPaint();
        // Data alpha in 0..1 is scaled to 0..255 and truncated, e.g. 0.5 gives 127; the container
        // alpha is not known yet and is folded in later by updateAlpha.
        if (paint != null) paint.setAlpha((int) (data.getAlpha() * 255));
    }

    /**
     * 获取指定图层的数据
     */
    public static ImageStyle getData(LayerBase layer) {
        // Static accessor used by ShaderSubscriber, which only holds a raw LayerBase.
        return layer.data;
    }

    /**
     * 获取当前图层数据
     */
    public T getLayerData() {
        return data;
    }

    /**
     * 获取图层监听器
     */
    public LayerListener getListener() {
        return listener == null ? null : listener.get();
    }

    /**
     * 获取图层在所在容器中的排序
     */
    public int getIndex() {
        return index;
    }

    /**
     * 获取底层到图层的层级关系
     */
    public String getIndexPath() {
        // Indices run from the outermost container down to this layer, e.g. [2, 0, 3] becomes
        // "2,0,3"; null when the layer is not inside a LayerContainer.
        List<Integer> indices = new ArrayList<>();
        collectIndices(this, indices);
        if (indices.size() < 1) return null;
        StringBuffer buffer = new StringBuffer();
        for (Integer i : indices) {
            buffer.append(i);
            buffer.append(",");
        }
        // Drops the trailing comma added after the last index.
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * 获取图层内容值
     */
    public String getContentValue() {
        return data.getContentValue();
    }

    /**
     * 使用参数重新载入当前图层
     */
    public abstract boolean applyContent(String param);

    /**
     * 通知图层发生变化
     */
    public void invalidate() {
        // Passes false, so the cached surface is kept and only the container and listener are
        // told.
        markDirty(false);
    }

    /**
     * 设置修改状态并通知容器与监听器
     */
    public void markDirty(boolean updateSurface) {
        // true makes the next draw bypass the cached surface; false keeps a pending true until
        // that draw.
        dirty |= updateSurface;
        // The container is told before the listener, and attachLayer runs on every change, not
        // only the first one.
        RenderContext container = getContainer();
        if (container != null) {
            container.attachLayer(this);
        }
        LayerListener listener = getListener();
        if (listener != null) {
            listener.onLayerChanged(this, updateSurface);
        }
    }

    /**
     * 根据指定x,y坐标判断当前元素是否被选中
     */
    public boolean hitTest(float x, float y, Map<String, String> properties) {
        // Locked or invisible layers never hit. The point is moved into a frame centred on the box
        // and rotated back by the layer's rotation. Example: w=100, h=40 at (0,0), rotation 0,
        // padding 0, point (60,25) gives local (10,5): |10|<50 and |5|<20, so it hits. With
        // rotation 90, sin=-1 and cos=0, so the tested values become 5 and -10, and it still hits.
        if (data.isLock()) return false;
        if (!isVisibleIn(properties)) return false;
        double rotRad = Math.toRadians(-data.getRotation());
        float sin = (float) Math.sin(rotRad);
        float cos = (float) Math.cos(rotRad);
        float halfW = data.getW() / 2;
        float halfH = data.getH() / 2;
        x = x - data.getX() - halfW;
        y = y - data.getY() - halfH;
        // The comparison is strict, so points exactly on an edge miss; padding shrinks the box by
        // its value on each side.
        if (Math.abs(x * cos - y * sin) < halfW - data.getPadding()) {
            return Math.abs(x * sin + y * cos) < halfH - data.getPadding();
        }
        return false;
    }

    /**
     * 图层是否支持离屏缓存
     */
    public boolean canCache() {
        // Default allows offscreen caching; draw only uses the cached surface when this returns
        // true.
        return true;
    }

    /**
     * 判断两个图层是否相交
     */
    public boolean overlaps(LayerBase l) {
        // Default reports no overlap; subclasses may override.
        return false;
    }

    /**
     * 判断内容值是否匹配
     */
    public boolean matches(String relation) {
        return matches(relation, true);
    }

    /**
     * 判断内容值是否匹配，不匹配时交由容器按relation判断
     */
    public boolean matches(String value, boolean checkContent) {
        // Content equality is tried first. If it fails and the layer has a non-empty relation, the
        // container's matchesProperty decides; with no container the result stays false.
        boolean equals;
        if (checkContent) {
            equals = TextUtils.equals(value, data.getContentValue());
        } else {
            equals = false;
        }
        if (!equals && !TextUtils.isEmpty(data.getRelation())) {
            if (this.container != null) {
                equals = this.container.matchesProperty(data.getRelation(), value);
            }
        }
        return equals;
    }

    /**
     * 判断图层是否与relation关联
     */
    public boolean matchesRelation(String relation) {
        // Passes the layer's own relation as the relation, so the equality test inside always
        // passes when that relation is non-empty; the argument is then applied as content if it
        // differs from the current value.
        return relationMatches(getLayerData().getRelation(), relation);
    }

    /**
     * 获取最终使用的透明度
     */
    public int getEffectiveAlpha() {
        // Multiplies by the container alpha when there is one, e.g. 0.8 × 0.5 = 0.4, which gives
        // 102.
        float alpha2 = container == null ? data.getAlpha() : data.getAlpha() * container.getAlpha();
        return (int) (255 * alpha2);
    }

    /**
     * relation匹配且内容不同时，使用value重新载入图层
     */
    public boolean relationMatches(String relation, String value) {
        // Returns true only when applyContent ran and succeeded. Equal content, a different
        // relation or an empty own relation all give false.
        if (TextUtils.isEmpty(getLayerData().getRelation())) {
            return false;
        } else if (TextUtils.equals(relation, getLayerData().getRelation())) {
            if (!TextUtils.equals(value, getContentValue())) {
                return applyContent(value);
            }
        }
        return false;
    }

    /**
     * 获取最终的Paint用于绘制图层
     */
    public final Paint getPaint() {
        return paint;
    }

    /**
     * A matching entry in properties overrides the data: "visible" forces true even for hidden or
     * zero-size layers, and "gone" forces false. Any other value falls back to the visible flag
     * and a positive size.
     */
    public boolean isVisibleIn(Map<String, String> properties) {
        if (properties != null && !TextUtils.isEmpty(data.getProperty())) {
            if (properties.containsKey(data.getProperty())) {
                String v = properties.get(data.getProperty());
                if ("visible".equals(v)) {
                    return true;
                } else if ("gone".equals(v)) {
                    return false;
                }
            }
        }
        return data.isVisible() && data.getW() > 0 && data.getH() > 0;
    }

    public void moveBy(float dx, float dy) {
        // Moves under 0.001 on both axes are ignored; markDirty(false) keeps the cached surface
        // because the content size is unchanged.
        if (data.isDisabled() || data.isLock()) return;
        if (Math.abs(dx) < 0.001 && Math.abs(dy) < 0.001) return;
        data.offset(dx, dy);
        markDirty(false);
    }

    /**
     * 加入到容器，并初始化着色器与背景
     */
    public void attach(RenderContext container) {
        // The container is set first so updateAlpha already sees the container alpha; the shader
        // is applied with false so attaching does not mark the surface dirty.
        setContainer(container);
        if (getLayerData().getShader() != null) {
            applyShaderParam(getLayerData().getShader(), false);
        }
        updateBackgroundPath();
    }

    /**
     * 解析变量值
     */
    public String resolveKey(String key) {
        // Only keys containing the marker are resolved. The container's resolveText is preferred;
        // otherwise the shared ExpressionEvaluator is used with a null second argument.
        if (key != null && key.contains("_&%")) {
            if (this.container != null) {
                key = this.container.resolveText(key);
            } else {
                key = SharedCache.obtain(ExpressionEvaluator.class).evaluate(key, null);
            }
        }
        return key;
    }

    /**
     * 创建Paint
     */
    public Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * 从容器中卸载，回收不需要的绘图资源
     */
    public void detach(RenderContext container) {
        // After releasing the resources, setContainer(null) resets the index to -1 and recomputes
        // alpha from the data alone.
        backgroundPath = null;
        if (shaderSubscription != null) {
            shaderSubscription.dispose();
            shaderSubscription = null;
        }
        if (listener != null) {
            listener.clear();
            listener = null;
        }
        // The cache reference is kept when the surface is not valid.
        if (layerCache != null && layerCache.isValid()) {
            layerCache.release();
            layerCache = null;
        }
        setContainer(null);
    }

    /**
     * 重新设置图层的容器排序值
     */
    public void updateIndex(String indexPath, int index) {
        // The indexPath argument is ignored; without a container the index is forced to -1
        // whatever is passed.
        if (container == null) {
            this.index = -1;
        } else {
            this.index = index;
        }
    }

    public CanvasSurface getSurface() {
        // Lazily creates the surface on first use, so draw can lock it without a null check.
        if (layerCache == null) return this.layerCache = new PictureCanvas();
        return layerCache;
    }

    /**
     * Called by draw when not drawing from cache. It always rebuilds the background path, but it
     * only loads a shader when the paint has none yet and the stored gradient is of type "bitmap".
     * The bitmap is read synchronously from the disk cache and applied without marking the layer
     * dirty.
     */
    public void loadShader(T layer) {
        updateBackgroundPath();
        if (paint == null || paint.getShader() != null) return;
        if (this.data.getShader() != null) {
            if ("bitmap".equals(this.data.getShader().getType())) {
                if (this.data.getShader().getParam() == null) return;
                Object v = CacheManager.get(RawCacheEngine.class).getFromDisk(this.data.getShader().getParam());
                if (v != null && v instanceof Bitmap) {
                    Gradient shader = this.data.getShader();
                    applyShader(shader.shader(this.data.getW(), this.data.getH(), (Bitmap) v), false);
                }
            }
        }
    }

    public void updateBackgroundPath() {
        // Background 0 is Color.TRANSPARENT, so a transparent background or a size under 1 leaves
        // no path.
        if (paint == null || data.getBackground() == 0 || data.getW() < 1 || data.getH() < 1) {
            backgroundPath = null;
            return;
        }
        backgroundPath = new Path();
        float[] radii = data.getBackgroundRounding();
        // Path.addRoundRect takes an x/y pair per corner in the order top-left, top-right,
        // bottom-right, bottom-left; each of the four stored radii is used for both x and y.
        backgroundPath.addRoundRect(0, 0, data.getW(), data.getH(), new float[]{radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]}, Path.Direction.CW);
    }

    /**
     * 同步Paint的透明度，发生改变时返回true
     */
    public boolean updateAlpha() {
        // Returns true only when the integer paint alpha actually changes.
        int v = getEffectiveAlpha();
        if (paint != null && v != paint.getAlpha()) {
            paint.setAlpha(v);
            return true;
        }
        return false;
    }

    public boolean removeFromContainer() {
        // Only a LayerContainer supports removal; other containers return false and keep the
        // layer.
        if (container != null && container instanceof LayerContainer) {
            ((LayerContainer) container).removeLayers(this);
            return true;
        }
        return false;
    }

    public void resize(float x, float y, float w, float h) {
        // Skipped when all four values are within 0.001. Otherwise the path is rebuilt for the new
        // size, and markDirty(true) discards the cached surface recorded at the old size.
        if (data.isDisabled() || data.isLock()) return;
        if (Math.abs(x - data.getX()) < 0.001 && Math.abs(y - data.getY()) < 0.001 && Math.abs(w - data.getW()) < 0.001 && Math.abs(h - data.getH()) < 0.001)
            return;
        data.resize(x, y, w, h);
        updateBackgroundPath();
        markDirty(true);
    }

    /**
     * 设置透明度
     */
    public void setAlpha(float alpha) {
        // Clamped to 0..1, e.g. 1.5 becomes 1. A redraw is requested only when the 0..255 paint
        // alpha changes, so tiny steps that round to the same integer do not redraw.
        alpha = Math.max(0, Math.min(alpha, 1));
        if (Math.abs(alpha - data.getAlpha()) > 0.0001) {
            data.setAlpha(alpha);
        }
        if (updateAlpha()) markDirty(true);
    }

    public void setBackground(int background) {
        // Switching to or from transparent resets valid rounding to zero and rebuilds the path. A
        // change between two non-transparent colours keeps the existing path, because only the
        // colour differs.
        if (background == data.getBackground()) return;
        int old = data.getBackground();
        if (old == Color.TRANSPARENT || background == Color.TRANSPARENT) {
            if (this.data.isBackgroundRoundingValid()) this.data.setBackgroundRounding(0, 0, 0, 0);
        }
        data.setBackground(background);
        if (old == Color.TRANSPARENT || background == Color.TRANSPARENT) {
            updateBackgroundPath();
        }
        markDirty(false);
    }

    public void setBackgroundRounding(float radius1, float radius2, float radius3, float radius4) {
        // Each corner is compared within 0.001; a change rebuilds the path but keeps the cached
        // surface.
        float[] r = data.getBackgroundRounding();
        if (Math.abs(radius1 - r[0]) < 0.001 && Math.abs(radius2 - r[1]) < 0.001 && Math.abs(radius3 - r[2]) < 0.001 && Math.abs(radius4 - r[3]) < 0.001)
            return;
        data.setBackgroundRounding(radius1, radius2, radius3, radius4);
        updateBackgroundPath();
        markDirty(false);
    }

    public void setDisabled(boolean disabled) {
        // Uses notifyChanged, so only a LayerContainer is told; the listener is not called and
        // dirty is untouched.
        if (disabled == data.isDisabled()) return;
        data.setDisabled(disabled);
        notifyChanged();
    }

    public void setFlip(boolean flipX, boolean flipY) {
        // Both axes are changed together with a single markDirty call.
        if (flipX == data.isFlipX() && flipY == data.isFlipY()) return;
        data.setFlipX(flipX);
        data.setFlipY(flipY);
        markDirty(false);
    }

    public void setFlipX(boolean flipX) {
        if (flipX == data.isFlipX()) return;
        data.setFlipX(flipX);
        invalidate();
    }

    public void setFlipY(boolean flipY) {
        if (flipY == data.isFlipY()) return;
        data.setFlipY(flipY);
        invalidate();
    }

    public void setListener(LayerListener listener) {
        // Passing null clears the listener; otherwise it is wrapped in a new WeakReference.
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    public void setLock(boolean lock) {
        if (data.isLock() == lock) return;
        data.setLock(lock);
        notifyChanged();
    }

    public void setLockScale(boolean lockScale) {
        if (lockScale == data.isLockScale()) return;
        data.setLockScale(lockScale);
        notifyChanged();
    }

    public RenderContext getContainer() {
        return this.container;
    }

    public void setPadding(float padding) {
        // Padding shifts the content inside the box, so markDirty(true) forces the content to be
        // redrawn.
        if (Math.abs(padding - data.getPadding()) < 0.0001) return;
        data.setPadding(padding);
        markDirty(true);
    }

    public void setPaintColor(int c) {
        // Scales the colour's own alpha by the effective alpha and puts the result in the top
        // byte. Example: colour alpha 128 with effective alpha 255 gives 128; colour alpha 255
        // with effective alpha 102 gives 102. The RGB part is kept unchanged.
        float a = (float) Color.alpha(c) / 255 * getEffectiveAlpha();
        c = (((int) a << 24)) | (c & 0x00FFFFFF);
        if (paint != null && c != paint.getColor()) paint.setColor(c);
    }

    public final void setContainer(RenderContext container) {
        // Alpha is recomputed right away because the effective alpha depends on the new container.
        this.container = container;
        updateAlpha();
        index = this.container != null ? 1 : -1;
    }

    public void applyShader(Shader shader, boolean updateSurface) {
        if (paint != null) {
            // Clears any colour filter, because the "color" gradient type tints through a filter
            // instead of a shader; markDirty(true) runs only when updateSurface is set.
            paint.setShader(shader);
            paint.setColorFilter(null);
            if (updateSurface) markDirty(true);
        }
    }

    /**
     * Four cases. A null gradient clears the shader, unless updateSurface is true and no shader is
     * stored. "bitmap" subscribes to an async load, or clears the shader and stores null when the
     * param is empty. "color" tints with SRC_IN, keeping drawn pixels' alpha, and a transparent
     * colour removes the filter. Any other type builds a shader sized to the layer.
     */
    public final void applyShaderParam(Gradient gradient, boolean updateSurface) {
        if (paint != null) {
            if (gradient == null) {
                if (!updateSurface || this.data.getShader() != null) applyShader(null, updateSurface);
            } else if ("bitmap".equals(gradient.getType())) {
                if (shaderSubscription != null) {
                    shaderSubscription.cancel();
                } else {
                    shaderSubscription = new ShaderSubscriber(this);
                }
                shaderSubscription.setShouldReplace(updateSurface);
                if (!TextUtils.isEmpty(gradient.getParam())) {
                    CacheManager.get(RawCacheEngine.class).getResourceAsync(gradient.getParam()).subscribe(shaderSubscription);
                } else {
                    applyShader(null, updateSurface);
                    gradient = null;
                }
            } else if ("color".equals(gradient.getType())) {
                int c = gradient.getColor(Color.TRANSPARENT);
                paint.setShader(null);
                paint.setColorFilter(c != Color.TRANSPARENT ? new PorterDuffColorFilter(c, PorterDuff.Mode.SRC_IN) : null);
                if (updateSurface) markDirty(true);
            } else {
                Shader shader = gradient.shader(this.data.getW(), this.data.getH(), null);
                applyShader(shader, updateSurface);
            }
        }
        // Runs even when paint is null. ShaderSubscriber.onNext reads this stored gradient, so a
        // loaded bitmap is applied only while the stored type is still "bitmap".
        this.data.setShader(gradient);
    }

    public void setRotation(float rotation) {
        if (Math.abs(rotation - data.getRotation()) < 0.0001) return;
        data.setRotation(rotation);
        markDirty(false);
    }

    public void setShaderParam(Gradient gradient) {
        // Compares by reference, so an equal but distinct Gradient object is applied again.
        if (gradient == this.data.getShader()) return;
        applyShaderParam(gradient, true);
    }

    public void setVisible(boolean visible) {
        if (data.isVisible() == visible) return;
        data.setVisible(visible);
        markDirty(false);
    }

    public void notifyChanged() {
        // Only a LayerContainer is told, through addLayers; other containers and the listener are
        // not.
        if (container != null && container instanceof LayerContainer) {
            ((LayerContainer) container).addLayers(this);
        }
    }

    /**
     * 自下而上收集各级容器中的排序
     */
    public final void collectIndices(LayerBase child, List<Integer> indices) {
        // Walks upward through containers that are themselves layers. Each index is inserted at
        // the front, so the outermost container comes first; negative indices are skipped.
        RenderContext container = child == null ? null : child.getContainer();
        if (container == null || child.getContainer() instanceof LayerContainer == false) {
                return;
        }
        LayerContainer layerContainer = (LayerContainer) container;
        int index = layerContainer.indexOfLayer(child);
        if (index >= 0) {
            indices.add(0, index);
        }
        if (container instanceof LayerBase) {
            collectIndices((LayerBase) container, indices);
        }
    }

    public void notifyRemoved() {
        // Forwards to the LayerContainer's own notifyRemoved; other container types are ignored.
        if (container != null && container instanceof LayerContainer) {
            ((LayerContainer) container).notifyRemoved();
        }
    }

    /**
     * 通知图层绘制数据需要更新
     */
    public void reset() {
        // Releases the cached surface but keeps the reference; dirty forces the next draw to
        // render directly.
        updateAlpha();
        if (layerCache != null) layerCache.release();
        dirty = true;
    }

    /**
     * 复制图层数据并解析其中的用户变量
     */
    public T getResolvedData() {
        // Works on a deep copy so resolving variables never changes the live data; only content
        // containing the user marker is resolved.
        ImageStyle data = MediaUtils.deepCopy(this.data);
        if (data.getContentValue() != null && data.getContentValue().contains("_USER%&_")) {
            data.setContentValue(this.resolveKey(data.getContentValue()));
        }
        return (T) data;
    }

    /**
     * 渲染绘制图层内容
     */
    public abstract void drawContent(android.graphics.Canvas canvas, boolean fromCache, T layer, Paint paint, Map<String, String> properties);

    /**
     * 渲染绘制图层
     */
    public final void draw(android.graphics.Canvas canvas, boolean fromCache, boolean needTransform, Map<String, String> params) {
        // Invalid data draws nothing; visibility is checked only when needTransform is set.
        if (!data.isValid()) return;
        if (needTransform && !isVisibleIn(params)) return;
        // Every transform below, including the padding translation, is undone by restoreToCount.
        int checkpoint = canvas.save();
        if (needTransform) {
            float halfWidth = data.getW() / 2;
            float halfHeight = data.getH() / 2;
            canvas.translate(data.getX(), data.getY());
            // Rotation and flips pivot on the centre of the box after moving to (x, y); a flipX
            // scale of -1 around halfWidth mirrors the content inside its own box.
            canvas.rotate(data.getRotation(), halfWidth, halfHeight);
            canvas.scale(data.isFlipX() ? -1 : 1, data.isFlipY() ? -1 : 1, halfWidth, halfHeight);
        }
        if (!fromCache) {
            loadShader(data);
        }
        // setPaintColor changes the shared paint, so the old color and shader are saved first and
        // put back after the background is drawn. The old color already carries the alpha, so it
        // goes back through paint.setColor.
        if (data.getBackground() != 0 && paint != null && backgroundPath != null && !backgroundPath.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            int oc = paint.getColor();
            Shader shader = paint.getShader();
            setPaintColor(data.getBackground());
            canvas.drawPath(backgroundPath, paint);
            paint.setColor(oc);
            paint.setShader(shader);
        }
        // The background is drawn before this translation, so it covers the whole box while the
        // content is inset by the padding.
        canvas.translate(data.getPadding(), data.getPadding());
        // Cached mode needs fromCache, a clean layer and canCache(). An invalid surface is
        // recorded first at the truncated size, e.g. a width of 100.7 gives 100.
        if (fromCache && !dirty && canCache()) {
            if (!getSurface().isValid()) {
                android.graphics.Canvas c = layerCache.lockCanvas((int) data.getW(), (int) data.getH());
                drawContent(c, fromCache, data, paint, params);
                layerCache.unlock();
            }
            layerCache.draw(canvas);
        } else {
            // The direct path clears dirty and releases a valid cache, so the next cached draw
            // records the content again.
            drawContent(canvas, fromCache, data, paint, params);
            dirty = false;
            if (layerCache != null && layerCache.isValid()) {
                layerCache.release();
            }
        }
        canvas.restoreToCount(checkpoint);
    }

    /**
     * 位图加载完成后应用为图层着色器
     */
    public static class ShaderSubscriber extends LayerObserver<Object, LayerBase> {

        /**
         * Passed as updateSurface to applyShader when the bitmap arrives.
         */
        public boolean shouldReplace;

        public ShaderSubscriber(LayerBase lrb) {
            super(lrb);
        }

        @Override
        public void onNext(@NotNull LayerBase lrb, Object value) {
            // The bitmap is used only if the layer's stored gradient is still of type "bitmap" at
            // delivery; the shader is built at the layer's current width and height.
            if (value != null && value instanceof Bitmap && getData(lrb) != null && getData(lrb).getShader() != null && "bitmap".equals(getData(lrb).getShader().getType())) {
                Shader shader = getData(lrb).getShader().shader(getData(lrb).getW(), getData(lrb).getH(), (Bitmap) value);
                lrb.applyShader(shader, shouldReplace);
            }
        }

        public void setShouldReplace(boolean shouldReplace) {
            this.shouldReplace = shouldReplace;
        }
    }

    /**
     * Called from markDirty after the container; updateSurface tells whether the cached surface
     * must be rebuilt.
     */
    public interface LayerListener {
        void onLayerChanged(LayerBase<?> layer, boolean updateSurface);
    }
}
