/*
 * Renders a custom shape layer through a painter chosen from the layer's shape string: rectangle,
 * oval or line. Most setters write to the layer data only when the value really changes, then mark
 * the layer dirty. Geometry changes pass true, so markDirty re-prepares the painter from the layer
 * data; colour-only changes pass false. drawContent prepares the painter on demand before drawing.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

import app.layer.CustomShapeLayer;
import painter.LinePainter;
import painter.OvalPainter;
import painter.RectanglePainter;
import painter.ShapePainter;

public class ShapeDrawer extends LayerBase<CustomShapeLayer> {

    public ShapePainter shapePainter;

    /**
     * @param layer the data layer
     */
    public ShapeDrawer(@NonNull CustomShapeLayer layer) {
        super(layer);
        // Picks the painter from the initial shape. An unknown or null shape leaves shapePainter
        // null, and then nothing is drawn.
        updatePainter(layer.getShape());
    }


    /**
     * 设置边框宽度
     *
     * @param width
     */
    public void setStrokeWidth(float width) {
        // Widths within 0.001 of the stored one count as unchanged, so 2.0 to 2.0008 is ignored. A
        // real change passes true so the painter is re-prepared for the new width.
        if (Math.abs(width - getLayerData().getStroke_width()) > 0.001) {
            getLayerData().setStroke_width(width);
            markDirty(true);
        }
    }

    /**
     * 设置边框颜色
     *
     * @param light
     */
    public void setStrokeColor(int light) {
        if (light != getLayerData().getStroke_color()) {
            getLayerData().setStroke_color(light);
            markDirty(false);
        }
    }


    /**
     * 设置边框虚线信息
     *
     * @param dash  虚线占空比
     * @param space 虚线空白占空比
     */
    public void setStrokeDash(float dash, float space) {
        getLayerData().setStroke_dashed(dash, space);
        markDirty(false);
    }


    @Override
    public void markDirty(boolean page) {
        // Only page-level changes rebuild the painter's prepared state, and only when the current
        // shape has a painter.
        if (page && null != shapePainter) {
            shapePainter.prepare(getLayerData());
        }
        super.markDirty(page);
    }

    @Override
    public boolean canCache() {
        return false;
    }

    @Override
    public boolean applyContent(String jsonData) {
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        if (null != shapePainter) {
            shapePainter.release();
        }
    }

    /**
     *
     * @param canvas
     * @param isChange
     * @param data
     */
    @Override
    public void drawContent(Canvas canvas, boolean isChange, CustomShapeLayer data, Paint paint, Map<String, String> translate) {
        // A null painter means the shape string matched none of the supported names.
        if (null == shapePainter) {
            return;
        }
        // Prepares here when the painter reports it is not prepared, then draws with the caller's
        // paint and this layer's data.
        if (!shapePainter.isPrepared()) {
            shapePainter.prepare(data);
        }
        shapePainter.draw(canvas, paint, data);
    }

    /**
     * 按形状类型创建对应的绘制器
     *
     * @param shape
     */
    public void updatePainter(String shape){
        // Calling equals on the literal tolerates a null shape, which falls through to the null
        // branch.
        if("rectangle".equals(shape)) {
            shapePainter = new RectanglePainter();
        } else if("oval".equals(shape)) {
            shapePainter = new OvalPainter();
        } else if("line".equals(shape)) {
            shapePainter = new LinePainter();
        }else {
            shapePainter = null;
        }
        if(null != shapePainter) {
            shapePainter.prepare(getLayerData());
        }
    }


    /**
     * 设置填充色
     *
     * @param color
     */
    public void setFill(int color) {
        if (color != getLayerData().getFill()) {
            getLayerData().setFill(color);
            markDirty(false);
        }
    }

    /**
     * @param shape
     */
    public void setShape(String shape) {
        if (!TextUtils.equals(shape,getLayerData().getShape())) {
            // The new shape is stored before updatePainter runs because the fresh painter prepares
            // from the layer data.
            getLayerData().setShape(shape);
            updatePainter(shape);
            markDirty(false);
        }
    }

    /**
     *
     * @param lines
     */
    public void setParams(String lines){
        if (!TextUtils.equals(lines,getLayerData().getParams())) {
            getLayerData().setParams(lines);
            // Params feed the painter's prepared data, so it is re-prepared here directly and the
            // dirty mark can pass false.
            if (null != shapePainter) {
                shapePainter.prepare(getLayerData());
            }
            markDirty(false);
        }
    }

    /**
     *
     * @param rTL
     * @param rTR
     * @param rBL
     * @param rBR
     */
    public void setRounding(float rTL, float rTR, float rBL, float rBR){
        float[] rounding = getLayerData().getRounding();
        // Skips all work when every corner is within 0.001 of its stored radius, e.g. 4.0 against
        // 4.0005.
        if (Math.abs(rTL - rounding[0]) < 0.001
                && Math.abs(rTR - rounding[1]) < 0.001
                && Math.abs(rBL - rounding[2]) < 0.001
                && Math.abs(rBR - rounding[3]) < 0.001) {
            return;
        }
        getLayerData().setRounding(rTL, rTR, rBL, rBR);
        markDirty(true);
    }
}
