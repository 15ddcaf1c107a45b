/*
 * Wraps a TextStyle layer as drawable text. The constructor copies bold, italic, color and size
 * from the style onto the layer's Paint and builds a TextRenderer2, which does the layout and
 * drawing. Each setter writes the new value into the TextStyle, pushes it to the paint or the
 * renderer, and calls markDirty(true), mostly only when the value actually changed. Fonts arrive
 * through an RxJava subscription held in subscription: loadFont starts it, the Observer callbacks
 * maintain it, and detach or loadShader cancel it.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.FontCacheEngine;
import app.edit.SharedCache;
import app.layer.TextStyle;
import app.loader.CacheManager;
import app.style.NamedKey;
import app.textlayout.TextLayouter;
import app.textlayout.TextRenderer2;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class TextElement
        extends LayerBase<TextStyle>
        implements Observer<Typeface> {
    /**
     * Current paint text size, kept in step with the TextStyle size by the constructor, setSize
     * and applyContent. setSize compares its int argument against this float, so 24 against 24.0f
     * is a no-op.
     */
    public float textSize;

    public final TextRenderer2 textPainter;
    /**
     * Pending font load. It is set by onSubscribe and cleared by onNext, onComplete, onError or a
     * cancel.
     */
    public Disposable subscription = null;

    public TextElement(@NonNull TextStyle style) {
        super(style);
        // Bold and italic are read as bits of the style mask and emulated on the paint: fake bold,
        // and a negative skew that slants glyphs to the right. The typeface that onNext sets later
        // is not touched by either.
        getPaint().setFakeBoldText((style.getStyle() & Typeface.BOLD) == Typeface.BOLD);
        getPaint().setTextSkewX((style.getStyle() & Typeface.ITALIC) == Typeface.ITALIC ? -0.2f : 0);
        setPaintColor(style.getColor());
        // A stored size below 1, for example 0, is replaced by one fitted to the content box from
        // the resolved text, spacing and indent. The fitted size is written back into the style
        // before the paint reads it.
        if (style.getSize() < 1) {
            style.setSize(SharedCache
                    .obtain(TextLayouter.class)
                    .fitTextSize(getPaint(), resolveKey(style.getVal()),
                            style.getOrientation(), style.getContentW(), style.getContentH(),
                            style.getLetterSpacing(),
                            style.getLineSpacing(),
                            style.getIndent(), 120, 10));
        }
        getPaint().setTextSize(textSize = style.getSize());
        // The renderer gets the text already cased by resolveKey, and the content box rather than
        // the full layer box.
        textPainter = new TextRenderer2(getPaint(), style.getContentW(), style.getContentH(),
                resolveKey(style.getVal()), style.getStyle(),
                style.getOrientation(), style.getLetterSpacing(),
                style.getLineSpacing(), style.getAlign(), style.getLineAlign(),
                style.getIndent(), style.getEffects(), style.getEffects_val());
    }

    public void setValueOrUri(String value) {
        // Content is applied only when matches returns false for it, and applyContent also refits
        // the size.
        if (!matches(value, false)) {
            applyContent(value);
        }
    }

    /**
     * Sets bits on the current mask, for example BOLD (1) added to ITALIC (2) gives 3. The change
     * goes through setStyle, so a mask that already has the bits does nothing.
     */
    public void addStyle(int styles) {
        setStyle(getLayerData().getStyle() | styles);
    }

    /**
     * Clears bits, for example 3 & ~1 gives 2 and leaves only ITALIC.
     */
    public void removeStyle(int styles) {
        setStyle(getLayerData().getStyle() & ~styles);
    }

    public void setStyle(int style) {
        if (getLayerData().getStyle() != style) {
            getLayerData().setStyle(style);
            getPaint().setFakeBoldText((style & Typeface.BOLD) == Typeface.BOLD);
            getPaint().setTextSkewX((style & Typeface.ITALIC) == Typeface.ITALIC ? -0.2f : 0);
            textPainter.setGravityFlags(style);
            markDirty(true);
        }
    }

    public void setColor(int color) {
        if (getLayerData().getColor() != color) {
            getLayerData().setColor(color);
            setPaintColor(color);
            markDirty(true);
        }
    }

    public void setSize(int size) {
        if (size != textSize) {
            TextStyle l = getLayerData();
            getPaint().setTextSize(textSize = size);
            l.setSize(size);
            markDirty(true);
        }
    }

    public void setVal(String val) {
        // TextUtils.equals treats two nulls as equal, so setting null over null is skipped. Unlike
        // applyContent, this path keeps the current text size and does not refit it.
        if (!TextUtils.equals(val, getLayerData().getVal())) {
            getLayerData().setVal(val);
            textPainter.setText(resolveKey(val));
            markDirty(true);
            matches(val, false);
        }
    }

    public void setAlign(int align) {
        if (align != getLayerData().getAlign()) {
            getLayerData().setAlign(align);
            textPainter.setGravity(align);
            markDirty(true);
        }
    }

    public void setFont(NamedKey font) {
        setFontKey(font == null ? null : font.getKey());
    }

    public void setFontKey(String key) {
        // The stored font object is nulled and only the new key is kept, and loadFont cancels any
        // pending load. With an empty key, loadFont drops the typeface, and the renderer is marked
        // dirty here because no onNext will arrive to do it.
        if (!TextUtils.equals(key, getLayerData().font_key())) {
            getLayerData().setFont(null);
            getLayerData().setFont_key(key);
            loadFont(key);
            if (TextUtils.isEmpty(key)) textPainter.markDirty();
        }
    }

    public void setLineAlign(int lineAlign) {
        if (lineAlign != getLayerData().getLineAlign()) {
            getLayerData().setLineAlign(lineAlign);
            textPainter.setVerticalAlignment(lineAlign);
            markDirty(true);
        }
    }

    public void setLineSpacing(float lineSpacing) {
        // Compared with a 0.001 tolerance, so 1.2 against 1.2004 counts as unchanged and triggers
        // no relayout.
        if (Math.abs(getLayerData().getLineSpacing() - lineSpacing) > 0.001) {
            getLayerData().setLineSpacing(lineSpacing);
            textPainter.setLineSpacing(lineSpacing);
            markDirty(true);
        }
    }

    public void setLetterSpacing(float letterSpacing) {
        // Uses the same 0.001 tolerance as line spacing.
        if (Math.abs(getLayerData().getLetterSpacing() - letterSpacing) > 0.001) {
            getLayerData().setLetterSpacing(letterSpacing);
            textPainter.setLetterSpacing(letterSpacing);
            markDirty(true);
        }
    }

    public void setIndent(int indent) {
        if (indent != getLayerData().getIndent()) {
            getLayerData().setIndent(indent);
            textPainter.setHorizontalAlignment(indent);
            markDirty(true);
        }
    }

    public void setOrientation(int indent) {
        if (getLayerData().getOrientation() != indent) {
            getLayerData().setOrientation(indent);
            textPainter.setOrientation(indent);
            markDirty(true);
        }
    }

    /**
     * No change check here: the effect name and values are always stored, passed to the renderer
     * and marked dirty.
     */
    public void setEffects(String effects_name, HashMap effect_val) {
        getLayerData().setEffects(effects_name);
        getLayerData().setEffects_val(effect_val);
        textPainter.setStyle(effects_name, effect_val);
        markDirty(true);
    }

    /**
     * Keeps the current effect name and replaces only its values.
     */
    public void setEffectsValues(HashMap effect) {
        getLayerData().setEffects_val(effect);
        textPainter.setStyle(getLayerData().getEffects(), effect);
        markDirty(true);
    }

    @Override
    public boolean overlaps(LayerBase element) {
        // Reports overlap for any other TextElement, whatever its position, and for no other layer
        // type.
        return element instanceof TextElement;
    }

    @Override
    public void attach(RenderContext parentReference) {
        super.attach(parentReference);
        // On attach, the stored value is cased and handed to the renderer again and the stored
        // font key is loaded, so a reattached element fetches its font anew.
        textPainter.setText(resolveKey(getLayerData().getVal()));
        loadFont(getLayerData().font_key());
    }

    @Override
    public void detach(RenderContext parentReference) {
        // Cancels a font load still in flight so that its onNext cannot change this element after
        // detach.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = null;
        super.detach(parentReference);
    }

    @Override
    public boolean applyContent(String content) {
        //реагирует на изменение value
        getLayerData().setVal(content);
        TextStyle style = getLayerData();
        textPainter.setText(resolveKey(content));
        // Refits the size for the new text, passing the current textSize where the constructor
        // passes 120. The result is then mirrored onto the field and the paint. This always
        // returns true.
        style.setSize(SharedCache
                .obtain(TextLayouter.class).fitTextSize(getPaint(),
                        resolveKey(style.getVal()),
                        style.getOrientation(), style.getContentW(),
                        style.getContentH(),
                        style.getLetterSpacing(),
                        style.getLineSpacing(),
                        style.getIndent(),
                        textSize, 10));
        getPaint().setTextSize(textSize = style.getSize());
        markDirty(true);
        return true;
    }

    @Override
    public void resize(float l, float t, float w, float h) {
        super.resize(l, t, w, h);
        // The base resize may change the content box, so the renderer limits are refreshed from it
        // afterwards. setMaxWidth returns the renderer, which allows the chained call.
        textPainter.setMaxWidth(getLayerData().getContentW())
                .setMaxHeight(getLayerData().getContentH());
    }

    @Override
    public void setPadding(float value) {
        super.setPadding(value);
        // The limits are reread after the base class applies the padding, as in resize.
        textPainter.setMaxWidth(getLayerData().getContentW())
                .setMaxHeight(getLayerData().getContentH());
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
    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
        // A new subscription replaces and cancels any earlier one still active, so only the latest
        // font request can deliver.
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
        subscription = d;
    }

    @Override
    public void reset() {
        final TextStyle style = getLayerData();
        // Restores the paint size, cased text and renderer limits from the stored style before the
        // base reset runs.
        getPaint().setTextSize(style.getSize());
        textPainter.setText(resolveKey(style.getVal()));
        textPainter.setMaxWidth(style.getContentW())
                .setMaxHeight(style.getContentH());
        super.reset();
    }

    @Override
    public String resolveKey(String val) {
        // Caps mode 1 lowercases and mode 2 uppercases the resolved text, so "Hello" becomes
        // "HELLO" with 2. Any other mode, or a null key, passes through unchanged.
        String key = super.resolveKey(val);
        if (null != key) {
            int lowerCase = getLayerData().getCaps();
            switch (lowerCase) {
                case 1:
                    key = key.toLowerCase();
                    break;
                case 2:
                    key = key.toUpperCase();
                    break;
            }
        }
        return key;
    }

    @Override
    public void drawContent(Canvas canvas, boolean drawChildren, @NonNull TextStyle style,
                            Paint p, Map<String, String> modifiers) {
        if (style.getShadow() != null && style.getShadow().isValid()) {
            // A valid shadow takes the text color as its own color.
            p.setShadowLayer(style.getShadow().getRadius(), style.getShadow().getX(), style.getShadow().getY(), style.getColor());
        } else {
            p.clearShadowLayer();
        }
        // The clip box is the layer size grown by one text size, then shifted back by padding plus
        // half the size. For example, W=200, H=100, size 20 and padding 5 give (-15,-15) to
        // (205,105), which extends past the layer edges.
        RectF rectF = new RectF(0, 0, style.getW() + style.getSize(), style.getH() + style.getSize());

        rectF.offset(-style.getPadding() - style.getSize() / 2.f,
                -style.getPadding() - style.getSize() / 2.f);

        setPaintColor(style.getColor());

        canvas.clipRect(rectF);
        textPainter.draw(canvas);
        // The shadow is cleared after drawing so that later uses of the same paint draw without
        // it.
        p.clearShadowLayer();
    }

    @Override
    public void onNext(@io.reactivex.annotations.NonNull Typeface typeface) {
        // Applies the loaded typeface, drops the finished subscription, and forces both the
        // renderer and the layer to redraw.
        getPaint().setTypeface(typeface);
        subscription = null;
        textPainter.markDirty();
        markDirty(true);
    }

    @Override
    public void loadShader(TextStyle style) {
        super.loadShader(style);
        // Runs only when there is a font key and either the paint has no typeface yet or an async
        // load is pending. The pending load is then cancelled and the font is fetched
        // synchronously from the cache, so the paint holds it now.
        if (!TextUtils.isEmpty(style.font_key()) && (getPaint().getTypeface() == null || (subscription != null))) {
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
            subscription = null;
            getPaint().setTypeface(CacheManager.get(FontCacheEngine.class).getResource(style.font_key()));
            textPainter.markDirty();
        }
    }

    public final void loadFont(String key) {
        // Any earlier load is cancelled first, so an older request cannot overwrite the font
        // requested now.
        if (subscription != null) {
            if (!subscription.isDisposed()) {
                subscription.dispose();
            }
            subscription = null;
        }
        if (!TextUtils.isEmpty(key)) {
            // Subscribing with this element routes the result to onSubscribe and then onNext.
            CacheManager.get(FontCacheEngine.class).getResourceAsync(key).subscribe(this);
        } else {
            getPaint().setTypeface(null);
            markDirty(true);
        }
    }
}
