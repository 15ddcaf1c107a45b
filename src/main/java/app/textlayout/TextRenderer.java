/*
 * Draws laid-out text lines on a Canvas, one translated line at a time, in a fixed order:
 * background, decoration with flag 8, text, then decoration with flag 4. drawLines switches the
 * shared Paint between fill and stroke around each step and puts back its color, alpha and spacing
 * at the end. Subclasses override the step methods, read settings through getIntAttribute and
 * scale effect colors with applyAlpha.
 */
package app.textlayout;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.List;

public class TextRenderer {

    public int alpha = 0xFF;
    /**
     * Raw map set by setAttributes, whose values may be numbers or numeric strings.
     */
    public HashMap attributes;

    public void drawLines(Canvas canvas, Paint paint, List<TextLayouter.Line> lines, boolean bothOuter, boolean before, int align) {
        int pcolor = paint.getColor();
        // The paint color already carries the layer's alpha. alpha only scales the effect colors
        // that subclasses set through applyAlpha.
        alpha = paint.getAlpha();
        float textsize = paint.getTextSize();
        // Baseline y for horizontal text and the y shift for upright vertical runs; a 40px size
        // gives 34.8.
        float offset = textsize * 0.87f;

        float letterSpacing = paint.getLetterSpacing();
        // Spacing is zeroed so backgrounds, decorations and vertical runs ignore it; drawText sets
        // it again only for horizontal lines.
        paint.setLetterSpacing(0);

        int size = lines == null ? 0 : lines.size();
        for(int i = 0; i < size; i++) {
            TextLayouter.Line line = lines.get(i);
            if(line == null || line.runs.size() < 1) continue;
            // restoreToCount undoes each line's translate, so offsets never add up across lines.
            int save = canvas.save();
            canvas.translate(line.offsetX, line.offsetY);

            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            this.drawBackground(canvas, paint, line, textsize, align);
            // Flag 8 is stroked before the text, so the glyphs paint over it; flag 4 below is
            // stroked after the text and lies on top.
            if(bothOuter) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(this.strokeWidth(textsize));
                this.drawDecoration(canvas, paint, line, textsize, align, 8);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            this.drawText(canvas, paint, line, textsize, align, offset, letterSpacing);

            if (before) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(this.strokeWidth(textsize));
                this.drawDecoration(canvas, paint, line, textsize, align, 4);
            }
            canvas.restoreToCount(save);
        }

        if(letterSpacing > 0) {
            paint.setLetterSpacing(letterSpacing);
        }
        // Restores the caller's color, which applyAlpha in the steps overwrites, then the alpha
        // captured at the start.
        paint.setColor(pcolor);
        paint.setAlpha(alpha);
    }


    public float strokeWidth(float textsize) {
        // Stroke width grows with text size: 56px text gives a 2px stroke.
        return textsize / 28f;
    }

    public void drawBackground(Canvas canvas, Paint paint, TextLayouter.Line line, float textsize, int align) {

    };

    /**
     * line_around is a bit mask, and 4 and 8 may both be set. Each stroke runs from the first
     * run's start to the line's end, across for horizontal lines and down for vertical ones; with
     * 8 the horizontal stroke sits at 1.05 × textsize, below the 0.87 × textsize baseline.
     */
    public void drawDecoration(Canvas canvas, Paint paint, TextLayouter.Line line, float textsize, int align, int line_around) {
        // drawLines skips lines with no runs, so index 0 exists there; a direct caller must ensure
        // the same.
        TextLayouter.Run run = line.runs.get(0);
        float x, y;
        if((line_around & 4) == 4) {
            if(line.horizontal) {
                x = run.x;
                y = textsize * 0.52f;
                canvas.drawLine(x, y, line.width, y, paint);
            }
            else {
                x = textsize * 0.46f;
                y = run.y;
                canvas.drawLine(x, y, x, line.height, paint);
            }
        }
        if((line_around & 8) == 8) {
            if(line.horizontal) {
                x = run.x;
                y = textsize * 1.05f;
                canvas.drawLine(x, y, line.width, y, paint);
            }
            else {
                x = -textsize * 0.08f;
                y = run.y;
                canvas.drawLine(x, y, x, line.height, paint);
            }
        }
    }

    public void drawText(Canvas canvas, Paint paint, TextLayouter.Line line, float textsize, int align, float offset, float spacing) {
        if(line.horizontal) {
            paint.setLetterSpacing(spacing);
            // align 1 centers on width/2, 2 right-aligns at the line end, and any other value
            // left-aligns at the first run. The ends move out by half the spacing in pixels:
            // spacing 0.1 at 40px shifts them by 2px.
            if(align == 1) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(line.getText(), line.width / 2f, offset, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
            else if(align == 2) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(line.getText(), line.width + spacing * textsize / 2, offset, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
            else {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(line.getText(), line.firstRunOffset() - spacing * textsize / 2, offset, paint);
            }
            paint.setLetterSpacing(0);
        }
        else {
            int size = line.runs.size(), i;
            TextLayouter.Run run;
            for(i = 0; i < size; i++) {
                run = line.runs.get(i);
                if(run == null) continue;
                // A rotated run turns 90 degrees about the center of its box, which is height wide
                // and advance long, and is drawn from -advance/2 so it stays centered along the
                // column.
                if(run.isRotated()) {
                    canvas.save();
                    canvas.translate(run.x + run.height / 2f, run.y + run.advance / 2f);
                    canvas.rotate(90);
                    canvas.drawText(run.chars, 0, run.chars.length, -run.advance / 2f, run.height * 0.37f, paint);
                    canvas.restore();
                }
                else {
                    canvas.drawText(run.chars, 0, run.chars.length, run.x, run.y + offset, paint);
                }
            }
        }

    }


    /**
     * Floats and doubles are truncated (3.9 gives 3), other Numbers use intValue and strings are
     * parsed. An unparsable string such as "abc", a null name or map, or any other type returns
     * defValue.
     */
    public int getIntAttribute(String name, int defValue) {
        if(name == null || this.attributes == null) return defValue;
        try {
            Object obj = this.attributes.get(name);
            if(obj != null && obj instanceof Float) {
                defValue = (int) ((Float) obj).floatValue();
            }
            else if(obj != null && obj instanceof Double) {
                defValue = (int) ((Double) obj).doubleValue();
            }
            else if(obj != null && obj instanceof Number) {
                defValue = ((Number) obj).intValue();
            }
            else if(obj != null && obj instanceof String) {
                defValue = Integer.parseInt((String) obj);
            }
        } catch (Exception e) {

        }
        return defValue;
    }


    public TextRenderer setAttributes(HashMap attributes) {
        this.attributes = attributes;
        return this;
    }

    /**
     * Scales pcolor's own alpha by alpha/255 and keeps its RGB: alpha 128 applied to 128 gives 64.
     */
    public final void applyAlpha(Paint paint, int pcolor) {
        int s = pcolor >> 24 & 0xFF;
        s = (int)((float)s / 255f * (float)this.alpha);
        paint.setColor(pcolor & 0x00FFFFFF | s << 24);
    }
}
