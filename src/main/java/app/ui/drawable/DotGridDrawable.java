/*
 * Draws a light-gray checkerboard of small squares over a white fill covering the whole canvas.
 * The paint is created lazily by getPaint and shared by draw and setAlpha. draw sizes its cells
 * from the canvas itself, not from getBounds(). It returns early, drawing nothing, while the grid
 * is disabled or suppressed.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DotGridDrawable extends Drawable
{
    public Paint paint;

    public int gridSize = 16;
    public boolean enabled = true;
    public boolean suppressed = false;

    public Paint getPaint()
    {
        if (this.paint == null)
        {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(0xFFCCCCCC);
        }

        return paint;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Unlike setEnabled, this does not invalidate, so the new value only takes effect on the next
     * draw that something else triggers.
     */
    public void setSuppressed(boolean suppressed)
    {
        this.suppressed = suppressed;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        if (!enabled || suppressed)
            return;

        // Both operands are ints, so the division truncates before the float conversion: a 500x800
        // canvas with gridSize 16 gives 500 / 32 = 15, not 15.625.
        float cellSize = Math.min(canvas.getWidth(), canvas.getHeight()) / (gridSize * 2);

        float radius = cellSize / 2;

        // Counts tiles, each two cells wide, rounding up plus one extra so the last column reaches
        // the edge: width 500, cell 15 gives (33.33 + 0.5) / 2 = 16.9, truncated to 16, plus 1 =
        // 17.
        int cols = (int) ((canvas.getWidth() / cellSize + 0.5) / 2.0) + 1;
        int rows = (int) ((canvas.getHeight() / cellSize + 0.5f) / 2.0f) + 1;
        float[] points = new float[cols * rows * 4];
        float step = cellSize * 2;
        int index = 0;

        // Two diagonal squares per tile form a checkerboard
        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < cols; j++)
            {
                points[index++] = j * step + radius;
                points[index++] = i * step + radius;
                points[index++] = j * step + 3 * radius;
                points[index++] = i * step + 3 * radius;
            }
        }

        canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
        // The white background must be painted before the points, or the gray squares would be
        // covered.
        canvas.drawColor(0xFFFFFFFF);

        Paint paint = getPaint();
        // A stroke width of step / 2 equals cellSize, so each point, drawn with the default butt
        // cap as a square of that side, exactly fills one cell.
        paint.setStrokeWidth(step / 2);
        canvas.drawPoints(points, paint);
    }

    @Override
    public void setAlpha(int alpha)
    {
        getPaint().setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
}
