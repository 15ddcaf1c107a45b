package textpaint;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.textlayout.TextLayouter;
import app.textlayout.TextRenderer;

/**
 * Stand-in (written for the build): text effect "highlighter" - a marker band (colour "color", default
 * translucent yellow) under the lower part of each line, drawn before the text.
 */
public class HighlighterTextPainter extends TextRenderer {

    @Override
    public void drawBackground(Canvas canvas, Paint paint, TextLayouter.Line line, float textsize, int align) {
        int color = paint.getColor();
        applyAlpha(paint, getIntAttribute("color", 0x99FFE100));
        if (line.horizontal) {
            canvas.drawRect(0, textsize * 0.55f, line.width, textsize * 1.05f, paint);
        } else {
            canvas.drawRect(textsize * 0.45f, 0, textsize, line.height, paint);
        }
        paint.setColor(color);
    }
}
