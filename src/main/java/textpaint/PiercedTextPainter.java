package textpaint;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.textlayout.TextLayouter;
import app.textlayout.TextRenderer;

/**
 * Stand-in (written for the build): text effect "pierced" - hollow letters: only their outline is drawn, in
 * the text colour, "width" in 1/100 of the text size (default 4).
 */
public class PiercedTextPainter extends TextRenderer {

    @Override
    public void drawText(Canvas canvas, Paint paint, TextLayouter.Line line, float textsize, int align, float offset, float spacing) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, textsize * getIntAttribute("width", 4) / 100f));
        super.drawText(canvas, paint, line, textsize, align, offset, spacing);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
    }
}
