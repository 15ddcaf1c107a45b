/*
 * Draws dashed outlines over the drawing's layers so they show at the drawing view's current
 * position and zoom. updateAnchor stores the drawing view, its offset from the container's anchor
 * origin and the combined view and renderer scale, then invalidates. onDraw shifts by that offset
 * and outlines every top-level layer, then the renderer's address layer. Each layer is moved to
 * its scaled position and rotated about its center. Text and image layers get a translucent fill
 * and a stroked outline, while groups recurse into their children.
 */
package cn.quavatro.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.media.MediaUtils;
import app.render.ImageLayer;
import app.render.ItemGroup;
import app.render.LayerBase;
import app.render.TextElement;
import app.render.VectorElement;

import model.ImageStyle;

import java.util.HashMap;
import java.util.List;

/**
 * 对背景下的图层做绘制提示
 */
public class LayerHintView extends View {

    public DrawingView drawingView;
    public final int[] drawingLocation = new int[2];
    public final RectF outlineRect = new RectF();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dash and gap use the same length, giving an even dashed pattern.
     */
    public final int dashLength;
    public final int strokeWidth;
    /**
     * Drawing view scaleX times the renderer's scale, or 0 when there is no drawing view.
     */
    public float scale;

    public LayerHintView(Context context) {
        super(context);
        dashLength = MediaUtils.dpToPx(context, 2.6f);
        strokeWidth = MediaUtils.dpToPx(context, 1.2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
    }

    /**
     * 绘制单个图层的提示
     */
    public final void drawLayer(Canvas canvas, LayerBase layer, float sc, HashMap<String, String> vars) {
        if (layer != null) {
            // Hidden, locked and vector layers get no hint.
            if (!layer.isVisibleIn(vars) || layer.getLayerData().isLock() || layer instanceof VectorElement) {
                return;
            }
            ImageStyle layerStyle = layer.getLayerData();
            int sc2 = canvas.save();
            canvas.translate(layerStyle.getX() * sc, layerStyle.getY() * sc);
            // Rotates about the layer's center in scaled units, matching the translate above.
            canvas.rotate(layerStyle.getRotation(), layerStyle.getW() * sc / 2f, layerStyle.getH() * sc / 2f);
            if (layer instanceof TextElement) {
                //文本和图片提示样式
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x28FF5A5A);
                drawOutline(canvas, paint, layerStyle, sc);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFFFF5A5A);
                drawOutline(canvas, paint, layerStyle, sc);
            } else if (layer instanceof ImageLayer) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x28BB86FC);
                drawOutline(canvas, paint, layerStyle, sc);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFFBB86FC);
                drawOutline(canvas, paint, layerStyle, sc);
            } else if (layer instanceof ItemGroup) {
                // Children are drawn inside the group's translated and rotated canvas, so their
                // positions add to the group's own.
                drawLayers(canvas, ((ItemGroup) layer).getChildren(), sc, vars);
            }
            // Restores to the level saved above, undoing this layer's transforms before its
            // siblings draw.
            canvas.restoreToCount(sc2);
        }
    }

    /**
     * 绘画轮廓
     */
    public final void drawOutline(Canvas canvas, Paint paint, ImageStyle ed, float sc) {
        // The layer's padding insets the outline on all sides, and the corner radius equals the
        // stroke width.
        float pd = ed.getPadding() * sc;
        outlineRect.set(pd, pd, ed.getW() * sc - pd, ed.getH() * sc - pd);
        canvas.drawRoundRect(outlineRect, strokeWidth, strokeWidth, paint);
    }

    /**
     * 绘画多个图层轮廓
     */
    public final void drawLayers(Canvas canvas, List<LayerBase> layers, float sc, HashMap<String, String> vars) {
        for (int i = 0, len = layers.size(); i < len; i++) {
            drawLayer(canvas, layers.get(i), sc, vars);
        }
    }

    public void updateAnchor(DrawingView drawingView, int[] viewLocation) {
        this.drawingView = drawingView;
        if (drawingView != null) {
            drawingView.getLocationOnScreen(drawingLocation);
            // Stored relative to the container's padded origin, since the hint view fills the
            // container.
            drawingLocation[0] -= viewLocation[0];
            drawingLocation[1] -= viewLocation[1];
            scale = drawingView.getScaleX() * drawingView.getRenderer().getScale();
        } else {
            drawingLocation[0] = drawingLocation[1] = 0;
            scale = 0;
        }
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        drawingView = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always takes the full size offered, whatever the measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (drawingView == null) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(drawingLocation[0], drawingLocation[1]);
        drawLayers(canvas, drawingView.getRenderer().getLayers(), scale, drawingView.getRenderer().getVariables());
        //背景色
        drawLayer(canvas, drawingView.getRenderer().getAddress(), scale, drawingView.getRenderer().getVariables());
        canvas.restoreToCount(saveCount);
    }
}
