/*
 * Draws a vector image as a layer. The image URI stored in ShapeLayer is loaded through
 * RawCacheEngine into a PathGroup held in model, and drawContent scales that image to the layer
 * and fills and strokes each path item. Loading is asynchronous, with results observed on the
 * Android main thread by this Observer, while subscription tracks the pending load. Per-item fill
 * colors can be overridden by index in ShapeLayer, and the index-color methods map between each
 * item's original color and its effective one.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.cache.RawCacheEngine;
import app.layer.ShapeLayer;
import app.loader.CacheManager;
import app.vector.PathGroup;
import app.vector.PathGroup.PathItem;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VectorElement extends LayerBase<ShapeLayer> implements Observer<Object> {
    /**
     * Loaded image. It is null until onNext delivers a PathGroup or loadShader fetches one, and it
     * is cleared on detach or when the URI is empty.
     */
    public PathGroup model;
    public Disposable subscription = null;

    public VectorElement(@NonNull ShapeLayer layerData) {
        super(layerData);
    }

    public void loadUri(String uri) {
        // Skips loading when matches reports the URI as already current.
        if (matches(uri)) return;
        applyContent(uri);
    }

    @Override
    public boolean applyContent(String content) {
        getLayerData().setUri(content);
        // A pending load for an earlier URI is cancelled before a new one starts.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        if (!TextUtils.isEmpty(content)) {
            // observeOn moves delivery to the main thread, so onNext updates model on that thread.
            CacheManager.get(RawCacheEngine.class).getResourceAsync(content).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(this);
        } else {
            model = null;
            markDirty(true);
        }
        return true;
    }

    @Override
    public void attach(RenderContext parentReference) {
        super.attach(parentReference);
        applyContent(getLayerData().getUri());
    }

    @Override
    public void detach(RenderContext parentReference) {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        model = null;
        super.detach(parentReference);
    }

    @Override
    public void onComplete() {
        subscription = null;
    }

    @Override
    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
        subscription = null;
    }

    @Override
    public void onNext(@io.reactivex.annotations.NonNull Object pathGroup) {
        // A value that is not a PathGroup leaves the previous model in place, yet the element is
        // still notified and redrawn.
        if (pathGroup instanceof PathGroup) {
            this.model = (PathGroup) pathGroup;
        }
        subscription = null;
        notifyRemoved();
        markDirty(true);
    }

    @Override
    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
        subscription = d;
    }

    /**
     * Возвращает список цветов из оригинального изображения со сопоставлением
     * к нашему списку по цвету
     *
     * @return ключ - цвет из векторного изображения на основе
     * этого цвета были назначены новые
     * То есть по ключу можно получить тот же список что в лейере
     */
    public SparseArray<Integer> getIndexColors() {
        // The key is the item's original color and the value is its effective color. When items
        // share an original color, the last index wins: if item 0 is red overridden to blue and
        // item 2 is red with no override, red ends up mapped to red.
        SparseArray<Integer> res = new SparseArray<>();
        List<PathItem> it = model == null ? null : model.getItems();
        if (it != null) {
            ShapeLayer l = getLayerData();
            for (int i = 0, size = it.size(); i < size; ++i) {
                int color;
                // проверяем есть ли сохранненый цвет
                if (l.containsIndexColor(i)) {
                    color = l.getIndexColor(i);
                } else {
                    color = it.get(i).getColor();
                }
                res.put(it.get(i).getColor(), color);
            }
        }
        return res;
    }

    public List<Integer> getIndexColorList() {
        // Returns one effective color per path item, in item order, or an empty list when no model
        // is loaded.
        List<Integer> res = new ArrayList<>();
        List<PathItem> it = model == null ? null : model.getItems();
        if (it != null) {
            ShapeLayer l = getLayerData();
            for (int i = 0, size = it.size(); i < size; ++i) {
                int color;
                // проверяем есть ли сохранненый цвет
                if (l.containsIndexColor(i)) {
                    color = l.getIndexColor(i);
                } else {
                    color = it.get(i).getColor();
                }
                res.add(color);
            }
        }
        return res;
    }

    @Override
    public void drawContent(Canvas canvas, boolean drawChildren, ShapeLayer style, Paint p, Map<String, String> modifiers) {
        if (model != null && model.isValid()) {
            // Scales model units to the layer box, so a 100×50 image in a 200×200 layer is scaled
            // by 2 and 4.
            canvas.scale(style.getW() * 1.f / model.getWidth(), style.getH() * 1.f / model.getHeight());
            for (int i = 0, size = model.getItems().size(); i < size; ++i) {
                PathItem it = model.getItems().get(i);
                int color;
                // проверяем есть ли сохранненый цвет
                if (style.containsIndexColor(i)) {
                    color = style.getIndexColor(i);
                } else {
                    color = it.getColor();
                }
                // A transparent effective color skips the fill. The path effect is reset so that a
                // previous item's dashes do not apply to this fill.
                if (color != Color.TRANSPARENT) {
                    p.setStyle(Paint.Style.FILL);
                    p.setPathEffect(null);
                    setPaintColor(color);
                    canvas.drawPath(it.getPath(), p);
                }
                if (it.hasStroke()) {
                    p.setStyle(Paint.Style.STROKE);
                    // The stroke color comes from the item itself and ignores index overrides.
                    setPaintColor(it.stroke.color);
                    p.setStrokeWidth(it.stroke.width);
                    p.setStrokeCap(it.stroke.cap == null ? Paint.Cap.BUTT : it.stroke.cap);
                    p.setStrokeJoin(it.stroke.join == null ? Paint.Join.MITER : it.stroke.join);
                    float[] dashes = it.stroke.dashes;
                    if (null != dashes && dashes.length > 0) {
                        // DashPathEffect needs on/off pairs, so a single length is doubled: [5]
                        // becomes [5, 5].
                        if (dashes.length == 1)
                            dashes = new float[]{dashes[0], dashes[0]};
                        p.setPathEffect(new DashPathEffect(dashes, 0));
                    } else {
                        p.setPathEffect(null);
                    }
                    canvas.drawPath(it.getPath(), p);
                }
            }
        }
    }

    @Override
    public void loadShader(ShapeLayer style) {
        super.loadShader(style);
        // Fetches synchronously when a URI has no model yet or a load is still pending, cancelling
        // the async load. Failures are swallowed and model stays as it was.
        if ((!TextUtils.isEmpty(style.getUri()) && model == null)
                || (subscription != null && !subscription.isDisposed())) {
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
                subscription = null;
            }
            try {
                Object v = CacheManager.get(RawCacheEngine.class).getResource(style.getUri()); if (v instanceof PathGroup) model = (PathGroup) v;
            } catch (Exception e) {
                //ignore
            }
        }
    }

    public void setIndexColorForValue(int value, int destColor) {
        List<PathItem> it = model == null ? null : model.getItems();
        if (it != null) {
            ShapeLayer l = getLayerData();
            for (int i = 0, size = it.size(); i < size; ++i) {
                // Every item whose original color equals value gets the override, so all items
                // sharing that color change together.
                if (it.get(i).getColor() == value) {
                    l.setIndexColor(i, destColor);
                }
            }
        }
        // Marks the layer dirty even when no model is loaded and nothing was stored.
        markDirty(true);
    }

    public void setIndexColor(int index, int color) {
        ShapeLayer l = getLayerData();
        // Stores an override for one item index without comparing it against the loaded model's
        // item count.
        l.setIndexColor(index, color);
        markDirty(true);
    }
}
