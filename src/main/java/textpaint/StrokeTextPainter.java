package textpaint;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.textlayout.TextLayouter;
import app.textlayout.TextRenderer;

/**
 * Stand-in (written for the build): text effect "stroke" - each line is first drawn as an outline in the effect
 * colour ("color", default white) and width ("width" in 1/100 of the text size, default 10), then filled.
 */
public class StrokeTextPainter extends TextRenderer {

    @Override
    public void drawText(Canvas canvas, Paint paint, TextLayouter.Line line, float textsize, int align, float offset, float spacing) {
        int color = paint.getColor();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(textsize * getIntAttribute("width", 10) / 100f);
        applyAlpha(paint, getIntAttribute("color", 0xFFFFFFFF));
        super.drawText(canvas, paint, line, textsize, align, offset, spacing);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(color);
        super.drawText(canvas, paint, line, textsize, align, offset, spacing);
    }
}
