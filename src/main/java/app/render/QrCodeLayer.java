/*
 * Draws a QR code for the layer's value. The value is encoded with ZXing on every draw and painted
 * by a renderer chosen from the effects string. An optional logo is placed over the center, sized
 * as a percentage of the width, and either clipped to a shape or given a tinted border. The logo
 * is decoded from a uri, asynchronously through QrLogoObserver or synchronously in loadShader.
 * Detaching cancels the loader and frees the logo. The setters mark the layer dirty only when a
 * value actually changes.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.UriCacheEngine;
import app.edit.SharedCache;
import app.layer.QrcodeLayer;
import app.loader.CacheManager;
import app.loader.LayerObserver;
import app.platform.ImageCompressor;
import app.selnovik.QrBlockRenderer;
import app.selnovik.RoundedQrRenderer;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

public class QrCodeLayer extends LayerBase<QrcodeLayer> {
    /**
     * Owned by this layer. It is replaced through setLogoBitmap, which recycles the previous
     * bitmap, and freed in detach.
     */
    public Bitmap logoBitmap;
    /**
     * logoRect is the reused destination box for the logo. logoBounds is the full-bitmap source
     * rect, and logoClipPath is the path that buildLogoPath reuses and returns.
     */
    public RectF logoRect;
    public Rect logoBounds;
    public Path logoClipPath;
    public final Map<EncodeHintType, Object> encodeHints = new HashMap<>();
    /**
     * Holds at most one logo loader at a time. setLogoUri resets and reuses it; loadShader and
     * detach cancel it and set it to null.
     */
    public QrLogoObserver logoLoader;

    public QrCodeLayer(@NonNull QrcodeLayer v) {
        super(v);
        // The UTF-8 character set hint controls how ZXing encodes the value's text in byte mode.
        encodeHints.put(EncodeHintType.CHARACTER_SET, "utf-8");
    }

    public static class QrLogoObserver extends LayerObserver<Bitmap, QrCodeLayer> implements Function<Uri, Bitmap> {

        public QrLogoObserver(QrCodeLayer layers) {
            super(layers);
        }

        @Override
        public Bitmap apply(@io.reactivex.annotations.NonNull Uri uri) throws Exception {
            QrCodeLayer layer = getTarget();
            return layer != null ? loadLogoStatic(layer, uri) : null;
        }

        @Override
        public void onResult(@io.reactivex.annotations.NonNull QrCodeLayer layer, Bitmap bitmap) {
            layer.setLogoBitmap(bitmap);
            layer.markDirty(true);
        }

        @Override
        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
            super.onError(e);
        }
    }

    public static Bitmap loadLogoStatic(QrCodeLayer layer, Uri k) {
        return layer.loadLogoBitmap(k);
    }

    @Override
    public void drawContent(Canvas canvas, boolean debug, QrcodeLayer data, Paint paint, Map<String, String> flags) {
        // Widths below 1 draw nothing.
        if (data.getContentW() < 1) {
            return;
        }
        String val = resolveKey(data.getVal());

        ByteMatrix matrix = null;
        // Encoding runs on every draw. If it throws WriterException, the error is printed and the
        // matrix stays null, so neither the code nor the logo is drawn.
        try {
            QRCode code = Encoder.encode(val, toErrorCorrectionLevel(data.getLevel()), encodeHints);
            matrix = code.getMatrix();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (matrix != null) {
            setPaintColor(data.getColor());
            QrBlockRenderer effect = createEffect(data.getEffects(), data.getEffects_val());

            effect.draw(canvas, paint, matrix, data.getContentW(), 3);
            // The logo is drawn after the modules so it sits on top of them.
            drawLogo(canvas, debug, data, paint);

        }
    }

    public final void drawLogo(Canvas canvas, boolean debug, QrcodeLayer data, Paint paint) {
        if (!TextUtils.isEmpty(data.getLogo_uri()) && logoBitmap != null && !logoBitmap.isRecycled()) {
            float w = data.getContentW();
            // The logo size is clamped to 3–30 percent of the width. With width 300, a size of 50
            // becomes 30, giving 90px; a size of 1 becomes 3, giving 9px.
            float logo_size = Math.max(3, Math.min(30, data.getLogo_size())) * w / 100.f;
            // Fills the bounds from the bitmap when they have not been set yet.
            if (logoBounds == null) {
                getLogoBounds().set(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
            }
            if (logoRect == null) {
                logoRect = new RectF();
            }
            // The longer side of the bitmap gets logo_size and the other side is scaled by the
            // aspect ratio, centered on (w/2, w/2). For a 200x100 bitmap with w 300 and size 90,
            // the box spans 105–195 horizontally and 127.5–172.5 vertically.
            if (logoBounds.width() > logoBounds.height()) {
                logoRect.left = w / 2f - logo_size / 2f;
                logoRect.right = w / 2f + logo_size / 2f;
                logoRect.top = w / 2f - logo_size * logoBounds.height() / logoBounds.width() / 2f;
                logoRect.bottom = w / 2f + logo_size * logoBounds.height() / logoBounds.width() / 2f;
            } else if (logoBounds.width() < logoBounds.height()) {
                logoRect.left = w / 2f - logo_size * logoBounds.width() / logoBounds.height() / 2f;
                logoRect.right = w / 2f + logo_size * logoBounds.width() / logoBounds.height() / 2f;
                logoRect.top = w / 2f - logo_size / 2f;
                logoRect.bottom = w / 2f + logo_size / 2f;
            } else {
                logoRect.left = logoRect.top = w / 2f - logo_size / 2f;
                logoRect.bottom = logoRect.right = w / 2f + logo_size / 2f;
            }

            // Styles 1 and 2 are shaped logos. Drawing a border fills the shape with the border
            // color, then insets by 8% of the shorter side and rebuilds the path. A 90px box is
            // inset 7.2px on each side.
            int logo_sharp_d = data.getLogo_style();
            if (logo_sharp_d > 0 && logo_sharp_d < 3) {
                Path logoPath = buildLogoPath(data.getLogo_style(), logoRect);
                if (data.getLogo_border_color() != Color.TRANSPARENT && logoPath != null && !logoPath.isEmpty()) {
                    setPaintColor(data.getLogo_border_color());
                    // buildLogoPath returns logoClipPath itself, so this fills the same Path just
                    // built. The rebuild below resets that same object.
                    canvas.drawPath(logoClipPath, paint);

                    float a = Math.min(logoRect.width(), logoRect.height()) * 0.08f;
                    logoRect.inset(a, a);
                    logoPath = buildLogoPath(data.getLogo_style(), logoRect);
                }
                if (logoPath != null && !logoPath.isEmpty()) {
                    // The clip is applied without a save or restore in this method, and the final
                    // drawBitmap is limited to the shape.
                    canvas.clipPath(logoPath);
                }
            } else if (logoBitmap.getConfig() == Bitmap.Config.ARGB_8888 && data.getLogo_border_color() != Color.TRANSPARENT && data.getLogo_border_width() > 0) {
                paint.setColorFilter(new PorterDuffColorFilter(data.getLogo_border_color(), PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(logoBitmap, getLogoBounds(), logoRect, paint);
                paint.setColorFilter(null);
                float a = Math.min(logoRect.width(), logoRect.height()) * Math.min(data.getLogo_border_width(), 50) / 100.f;
                logoRect.inset(a, a);
            }
            canvas.drawBitmap(logoBitmap, getLogoBounds(), logoRect, paint);
        }
    }

    @Override
    public void loadShader(QrcodeLayer data) {
        super.loadShader(data);
        if (!TextUtils.isEmpty(data.getLogo_uri())
                && (logoBitmap == null || (logoLoader != null && !logoLoader.isCancelled()))) {
            if (logoLoader != null && !logoLoader.isCancelled()) {
                this.logoLoader.cancel();
                this.logoLoader = null;
            }

            UriCacheEngine keyProvider = CacheManager.get(UriCacheEngine.class);
            Uri key = keyProvider.getResource(resolveKey(data.getLogo_uri()));
            setLogoBitmap(loadLogoBitmap(key));
        }
    }

    /**
     * Stores the uri and reuses the existing loader after reset, or creates one. A non-empty uri
     * starts an async load that observes on the io scheduler. An empty uri clears the logo and
     * marks the layer dirty. It always returns true.
     */
    public boolean setLogoUri(String logo_uri) {
        getLayerData().setLogo_uri(logo_uri);
        if (logoLoader != null) {
            logoLoader.reset();
        } else {
            this.logoLoader = new QrLogoObserver(this);
        }
        if (!TextUtils.isEmpty(logo_uri)) {
            CacheManager.get(UriCacheEngine.class).getResourceAsync(this.resolveKey(logo_uri))
                    .map(logoLoader)
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(logoLoader);
        } else {
            setLogoBitmap(null);
            this.markDirty(true);
        }
        return true;
    }

    /**
     * This setter and the ones below write the value and mark the layer dirty only when it
     * differs, so repeated equal calls don't trigger a redraw.
     */
    public void setColor(int i) {
        if (i != getLayerData().getColor()) {
            getLayerData().setColor(i);
            markDirty(true);
        }
    }

    public void setEffects(String effects) {
        if (!TextUtils.equals(effects, getLayerData().getEffects())) {
            getLayerData().setEffects(effects);
            markDirty(true);
        }
    }


    public void setEffectsValue(int val) {
        if (val != getLayerData().getEffects_val()) {
            getLayerData().setEffects_val(val);
            markDirty(true);
        }
    }

    public void setLevel(String level) {
        if (!TextUtils.equals(level, getLayerData().getLevel())) {
            getLayerData().setLevel(level);
            markDirty(true);
        }
    }

    /**
     * 是否可叠加
     *
     * @param other 其他模块
     */
    @Override
    public boolean overlaps(LayerBase other) {
        // True for any other QrCodeLayer.
        return other instanceof QrCodeLayer;
    }

    /**
     * Synchronized. null recycles and clears the logo. The same instance passed again is kept. A
     * new bitmap replaces the old one and resets logoBounds to the new bitmap's full size.
     */
    public synchronized void setLogoBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            if (this.logoBitmap != null) {
                this.logoBitmap.recycle();
            }
            this.logoBitmap = null;
        } else {
            if (this.logoBitmap != null && !this.logoBitmap.isRecycled() && this.logoBitmap != bitmap) {
                this.logoBitmap.recycle();
            }
            this.logoBitmap = bitmap;
            getLogoBounds().set(0, 0, this.logoBitmap.getWidth(), this.logoBitmap.getHeight());
        }
    }

    public void setLogoSize(int val) {
        if (val != getLayerData().getLogo_size()) {
            getLayerData().setLogo_size(val);
            markDirty(true);
        }
    }

    public void setLogoStyle(int style) {
        if (getLayerData().getLogo_style() != style) {
            getLayerData().setLogo_style(style);
            markDirty(true);
        }
    }

    @Override
    public void attach(RenderContext v) {
        super.attach(v);

        if (!TextUtils.isEmpty(getLayerData().getLogo_uri())) {
            setLogoUri(getLayerData().getLogo_uri());
        }
    }

    public void setLogoUriIfChanged(String uri) {
        if (!TextUtils.equals(uri, getLayerData().getLogo_uri())) {
            this.setLogoUri(uri);
        }
    }

    /**
     * Returns early when matches(value) is true; otherwise it applies the value as content.
     */
    public void setValue(String value) {
        if (matches(value)) {
            return;
        }
        applyContent(value);
    }

    public void detach(RenderContext v) {
        // The loader is cancelled and dropped, and the logo is recycled, before the base detach
        // runs.
        if (logoLoader != null) {
            logoLoader.cancel();
            logoLoader = null;
        }
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
            logoBitmap = null;
        }
        super.detach(v);
    }

    public void updateIndex(String key, int val) {
        // A "zoom" update with value 1 reloads the logo. loadLogoBitmap reads the container scale
        // then, so the new size follows the zoom.
        if ("zoom".equals(key) && val == 1 && !TextUtils.isEmpty(getLayerData().getLogo_uri())) {
            setLogoUri(getLayerData().getLogo_uri());
        }
        super.updateIndex(key, val);
    }

    /**
     * Only stores the value and marks the layer dirty. Encoding happens on the next draw, and the
     * method always returns true.
     */
    public boolean applyContent(String value) {
        getLayerData().setVal(value);
        markDirty(true);
        return true;
    }

    /**
     * "spot" selects the shared RoundedQrRenderer; any other string selects the shared
     * QrBlockRenderer. Both come from SharedCache, and setFlags applies effects_val before the
     * renderer is returned.
     */
    public final QrBlockRenderer createEffect(@NonNull String effects, int effects_val) {
        QrBlockRenderer effect = "spot".equals(effects) ?
                SharedCache.obtain(RoundedQrRenderer.class) :
                SharedCache.obtain(QrBlockRenderer.class);
        return effect.setFlags(effects_val);
    }

    /**
     * The match is case-sensitive, and any value other than "h", "l" or "m", such as "q" or "H",
     * maps to Q.
     */
    public final ErrorCorrectionLevel toErrorCorrectionLevel(@NonNull String level) {
        if ("h".equals(level)) {
            return ErrorCorrectionLevel.H;
        } else if ("l".equals(level)) {
            return ErrorCorrectionLevel.L;
        } else if ("m".equals(level)) {
            return ErrorCorrectionLevel.M;
        } else {
            return ErrorCorrectionLevel.Q;
        }
    }


    public Rect getLogoBounds() {
        if (logoBounds == null) {
            logoBounds = new Rect();
        }
        return logoBounds;
    }

    /**
     * Reuses one Path. Style 1 adds rounded corners with radius 1/8 of the shorter side, so an
     * 80px box gets radius 10. Style 2 uses half the width and height as radii, which gives an
     * ellipse, or a circle when the box is square. Any other style leaves the path empty.
     */
    public Path buildLogoPath(int logoStyle, RectF rect) {
        Path logoPath = this.logoClipPath;
        if (logoPath == null) {
            logoPath = this.logoClipPath = new Path();
        } else {
            logoPath.reset();
        }
        switch (logoStyle) {
            case 1://圆角
                float r = Math.min(rect.width(), rect.height()) / 8f;
                logoPath.addRoundRect(rect, r, r, Path.Direction.CW);
                break;
            case 2://圆形
                logoPath.addRoundRect(rect, rect.width() / 2f, rect.height() / 2f, Path.Direction.CW);
                break;
        }
        return this.logoClipPath;
    }

    /**
     * The target side is a third of the content width times the scale, so width 300 at scale 2
     * asks for 200x200. A null uri returns null.
     */
    public final Bitmap loadLogoBitmap(Uri k) {
        if (k == null) {
            return null;
        }
        final float scale = getContainer() != null ? getContainer().getScale() : 1f;
        final int expect = (int) (getLayerData().getContentW() / 3f * scale);
        return SharedCache.obtain(ImageCompressor.class).decodeScaled(k, expect, expect, 80, Bitmap.CompressFormat.PNG);
    }
}
