/*
 * Contract for a drawing surface: lock a canvas of a given size, draw into it, unlock it, and
 * release the surface when finished.
 */
package app.canvas;

import android.graphics.Canvas;

public interface CanvasSurface {
    /**
     * 获取绘制区域
     */
    Canvas lockCanvas(int width, int height);
    void unlock();
    void draw(Canvas canvas);
    boolean isValid();
    void release();
}
