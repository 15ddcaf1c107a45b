/*
 * Holds a text, its box and its spacing and alignment settings for one Paint, builds the layout
 * lazily through TextLayouter in draw, and draws the lines with a painter picked by the style
 * string. Setters that change how text wraps set dirty, so the next draw rebuilds glyphs and
 * lines. Setters that only move lines call relayout when not dirty, which realigns the existing
 * lines in place.
 */
package app.textlayout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.edit.SharedCache;
import textpaint.HighlighterTextPainter;
import textpaint.PiercedTextPainter;
import textpaint.StrokeTextPainter;

import java.util.HashMap;
import java.util.List;

public class TextRenderer2 {

    public List<TextLayouter.Line> lines;
    public final Paint paint;
    public float maxWidth, maxHeight, lineSpacing, letterSpacing, lastTextSize;
    public int orientation, justifyMode, verticalAlignment, horizontalAlignment, gravity;
    public String text, style;
    public boolean dirty;
    public HashMap styleParams;

    public TextRenderer2(@NonNull Paint paint, @NonNull float width, @NonNull float height) {
        this(paint, width, height, null, 0, 0, 1, 1, 0, 0, 0, null, null);
    }

    public TextRenderer2(@NonNull Paint paint, @NonNull float width, @NonNull float height, String text, int gravity, int orientation, float letterSpacing, float lineSpacing, int justifyMode, int vAlignment, int hAlignment, String style, HashMap styleParams) {
        this.paint = paint;
        this.maxWidth = width;
        this.maxHeight = height;
        this.text = text;
        this.gravity = gravity;
        this.orientation = orientation;
        this.letterSpacing = letterSpacing;
        this.lineSpacing = lineSpacing;
        this.justifyMode = justifyMode;
        this.verticalAlignment = vAlignment;
        this.horizontalAlignment = hAlignment;
        this.style = style;
        this.styleParams = styleParams;

        this.dirty = true;
        this.lastTextSize = paint.getTextSize();
        // The paint takes letterSpacing minus one, so a value of 1 means no extra spacing; 1.2
        // sets 0.2 on the paint, matching layoutText's (tracking - 1) * textSize.
        paint.setLetterSpacing(letterSpacing - 1);
    }

    public void draw(Canvas canvas) {
        if (maxWidth < 0.01f || maxHeight < 0.01f || paint.getTextSize() < 0.01f)
            return;

        // A rebuild also happens when the paint's text size drifted more than 0.01 from the size
        // of the last layout, e.g. 24 to 30.
        if (dirty || Math.abs(lastTextSize - paint.getTextSize()) > 0.01f) {
            lines = null;
            lastTextSize = paint.getTextSize();
            TextLayouter t = SharedCache.obtain(TextLayouter.class);
            // toGlyphs returns null for null or empty text, which leaves lines null and skips
            // drawing.
            TextLayouter.Glyph[] glyphs = t.toGlyphs(paint, text);

            if (glyphs != null && glyphs.length > 0) {
                t.markLineBreaks(glyphs);
                // horizontalAlignment lands in layoutText's indent parameter, a count of (tracking
                // + textSize) steps, while justifyMode is the alignment of each line: 0 start, 1
                // centre, 2 end.
                lines = t.layoutText(glyphs, orientation, maxWidth, maxHeight, lastTextSize, letterSpacing, lineSpacing, horizontalAlignment, justifyMode, verticalAlignment);
            } else lines = null;
        }

        // Bits 8 and 4 of gravity are passed to the painter as two separate flags.
        if (canvas != null && lines != null && lines.size() > 0)
            createPainter().drawLines(canvas, paint, lines, (gravity & 8) == 8, (gravity & 4) == 4, justifyMode);
    }

    public final TextRenderer createPainter() {
        if (style == null) style = "";
        // The style is matched by prefix, so "stroke..." selects the stroke painter; null or any
        // other style falls back to the plain TextRenderer.
        return (style.startsWith("stroke") ? (TextRenderer) SharedCache.obtain(StrokeTextPainter.class) :
                style.startsWith("pierced") ? (TextRenderer) SharedCache.obtain(PiercedTextPainter.class) :
                        style.startsWith("highlighter") ? (TextRenderer) SharedCache.obtain(HighlighterTextPainter.class) :
                                (TextRenderer) SharedCache.obtain(TextRenderer.class)).setAttributes(styleParams);
    }

    public void markDirty() {
        dirty = true;
    }

    public final void relayout() {
        final float ts = paint.getTextSize();
        // Repeats layoutText's conversions, tracking (letterSpacing - 1) * ts and line height
        // lineSpacing * ts, so realigned offsets agree with a fresh layout; alignLines ignores a
        // null list.
        SharedCache.obtain(TextLayouter.class).alignLines(lines, orientation, maxWidth, maxHeight, ts, (letterSpacing - 1) * ts, lineSpacing * ts, justifyMode, verticalAlignment);
    }

    public TextRenderer2 setGravity(int gravity) {
        // This setter changes justifyMode, the per-line alignment, which moves lines without
        // rewrapping.
        if (this.justifyMode != gravity) {
            this.justifyMode = gravity;
            if (!dirty) relayout();
        }
        return this;
    }

    public TextRenderer2 setStyle(String style, HashMap attributes) {
        this.style = style;
        this.styleParams = attributes;
        return this;
    }

    public TextRenderer2 setStyleParams(HashMap map) {
        this.styleParams = map;
        return this;
    }

    public TextRenderer2 setMaxHeight(float maxHeight) {
        if (Math.abs(this.maxHeight - maxHeight) > 0.01f) {
            this.maxHeight = maxHeight;
            // Height bounds wrapping only in vertical orientations, so a horizontal layout is just
            // realigned.
            if (dirty || orientation != 0) dirty = true;
            else relayout();
        }
        return this;
    }

    public TextRenderer2 setHorizontalAlignment(int alignment) {
        if (this.horizontalAlignment != alignment) {
            this.horizontalAlignment = alignment;
            // This value sets the indent of the first line and each paragraph, which changes
            // wrapping and needs a rebuild.
            dirty = true;
        }
        return this;
    }

    public TextRenderer2 setLetterSpacing(float letterSpacing) {
        if (Math.abs(this.letterSpacing - letterSpacing) > 0.0001f) {
            this.letterSpacing = letterSpacing;
            // Keeps the paint's spacing in the same minus-one form the constructor uses.
            paint.setLetterSpacing(letterSpacing - 1);
            dirty = true;
        }
        return this;
    }

    public TextRenderer2 setVerticalAlignment(int alignment) {
        if (this.verticalAlignment != alignment) {
            this.verticalAlignment = alignment;
            // Vertical alignment only shifts line offsets, so existing lines are realigned.
            if (!dirty) relayout();
        }
        return this;
    }

    public TextRenderer2 setLineSpacing(float spacing) {
        if (Math.abs(this.lineSpacing - spacing) > 0.0001f) {
            this.lineSpacing = spacing;
            // Line spacing only changes line offsets, not where lines break.
            if (!dirty) relayout();
        }
        return this;
    }

    public TextRenderer2 setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            dirty = true;
        }
        return this;
    }

    public TextRenderer2 setGravityFlags(int flags) {
        // The flags are read only when drawing, so no layout change is needed.
        this.gravity = flags;
        return this;
    }

    public TextRenderer2 setText(String text) {
        // TextUtils.equals treats two nulls as equal, so setting null twice marks nothing dirty.
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            dirty = true;
        }
        return this;
    }

    public TextRenderer2 setMaxWidth(float maxWidth) {
        if (Math.abs(maxWidth - this.maxWidth) > 0.01f) {
            this.maxWidth = maxWidth;
            // Width bounds wrapping only in horizontal orientation; vertical layouts are just
            // realigned.
            if (dirty || orientation == 0) dirty = true;
            else relayout();
        }
        return this;
    }
}
