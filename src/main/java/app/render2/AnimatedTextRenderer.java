/*
 * Draws an item's text centered in its slot for ItemPainter, blending color, text size and stroke
 * width by curSizeFactor. draw sets the paint for the current factor, while measure sizes the slot
 * from the end text size plus padding. Both methods share and mutate one TextPaint.
 */
package app.render2;

import android.animation.ArgbEvaluator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import painter.ItemPainter;

public class AnimatedTextRenderer implements ItemPainter {
    public final TextPaint paint;
    public final float textSize;
    /**
     * A value of 0.001 or below turns off size animation in draw and measure.
     */
    public final float endTextSize;
    public final float padding;
    public final int startColor;
    public final int endColor;
    public final float strokeWidth;
    public final ArgbEvaluator evaluator;

    public AnimatedTextRenderer(float textSize, float endTextSize, int colorStart, int colorEnd, float strokeWidth, float padding) {
        this.evaluator = new ArgbEvaluator();
        this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textSize = textSize;
        this.endTextSize = endTextSize;
        this.startColor = colorStart;
        this.endColor = colorEnd;
        this.strokeWidth = strokeWidth;
        this.padding = padding;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
    }

    @Override
    public void draw(@NonNull Canvas canvas, @NonNull int itemIndex, Object item, RectF position, float[] curSize, float curSizeFactor) {
        String itemText = item == null ? "" : item.toString();
        // A factor of 0 gives startColor and 1 gives endColor; ArgbEvaluator blends each ARGB
        // channel.
        int color = (int) evaluator.evaluate(curSizeFactor, startColor, endColor);
        paint.setColor(color);
        if(this.endTextSize > 0.001){
            // Example: textSize 30, endTextSize 40 and factor 0.5 give 35.
            paint.setTextSize(this.textSize + (this.endTextSize - this.textSize) * curSizeFactor);
        }else {
            paint.setTextSize(this.textSize);
        }
        if(strokeWidth > 0.001) {
            // The stroke grows from 0 at factor 0 to strokeWidth at factor 1, thickening the
            // filled glyphs.
            paint.setStrokeWidth(strokeWidth * curSizeFactor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }else{
            paint.setStyle(Paint.Style.FILL);
        }
        // x uses position.centerX(), but y is measured from 0, not position.top. Example: height
        // 100 and size 40 give 50 + 17.4 = 67.4 for the baseline.
        canvas.drawText(
                itemText,
                0,
                itemText.length(),
                position.centerX(),
                position.height() / 2f + paint.getTextSize() * 0.87f / 2f,
                paint
        );
    }

    @Override
    public float[] measure(@NonNull int itemIndex, Object item) {
        if(this.endTextSize > 0.001){
            // Leaves the paint at endTextSize, which is harmless because draw sets the size again
            // on every call.
            paint.setTextSize(this.endTextSize);
        }
        String itemText = item == null ? "" : item.toString();
        float[] res = new float[]{
                paint.measureText(itemText, 0, itemText.length()),
                paint.getTextSize()
        };
        // Example: text 60 wide with padding 8 gives 76.
        if(this.padding > 0.001){
            res[0] = res[0] + this.padding * 2f;
        }
        // Width is the text width plus padding on both sides; height is the text size.
        return res;
    }

}
