/*
 * A vector-shape layer that keeps a shape value with its parameters, a fill colour, four corner
 * radii and a stroke with an optional dash pattern. The create factory sizes and centres a new
 * layer on the canvas. Scaling resizes the stroke, dashes and corner radii only when the scale is
 * uniform. Changing the shape through setShape or setContentValue drops the parameters held for
 * the previous shape.
 */
package app.layer;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.media.MediaUtils;
import model.ImageStyle;

public class CustomShapeLayer extends ImageStyle {
    private static final long serialVersionUID = -3054861808680522185L;
    @SerializedName("fill")
    private int fill = Color.GRAY;

    @SerializedName("s")
    private String shape;

    @SerializedName("ps")
    private String params;

    @SerializedName("rd")
    private float[] rounding;

    //边线
    @SerializedName("sc")
    private int stroke_color = Color.YELLOW;

    @SerializedName("sw")
    private float stroke_width = 0;

    @SerializedName("sd")
    private float[] stroke_dashed;

    public CustomShapeLayer() {
        super("cshape");
    }

    /**
     * Fits the shape inside the smaller canvas side times scale, keeping the width-to-height ratio
     * whr and centring it. For example, an 800x600 canvas, scale 0.5 and whr 2 give ms 300, so the
     * size is 300x150 at (250, 225). A whr below 0.001 is treated as square.
     */
    public static CustomShapeLayer create(String uri, float width, float height, float whr, float scale) {
        CustomShapeLayer layer = new CustomShapeLayer();
        layer.setShape(uri);
        float ms = Math.min(width, height) * scale;
        if (whr < 0.001) {
            whr = 1;
        }
        if (whr > 1) {
            layer.setW(ms);
            layer.setH(ms / whr);
        } else {
            layer.setH(ms);
            layer.setW(ms * whr);
        }
        layer.setX((width - layer.getW()) / 2f);
        layer.setY((height - layer.getH()) / 2f);
        return layer;
    }

    @Override
    public String getContentValue() {
        return shape;
    }

    public int getFill() {
        return fill;
    }

    public String getParams() {
        return params;
    }

    /**
     * A missing or wrongly sized array is replaced by four zeros. The live field is returned, so
     * writing into it changes the layer.
     */
    public float[] getRounding() {
        if (rounding == null || rounding.length != 4) {
            rounding = new float[]{0, 0, 0, 0};
        }
        return rounding;
    }

    public String getShape() {
        return shape;
    }

    public int getStroke_color() {
        return stroke_color;
    }

    public float[] getStroke_dashed() {
        return stroke_dashed;
    }

    public float getStroke_width() {
        return stroke_width;
    }

    /**
     * True when any corner radius is positive. It creates a zero array when none is set.
     */
    public boolean isRoundingValid() {
        if (rounding == null) {
            rounding = new float[]{0, 0, 0, 0};
        }
        return rounding[0] > 0 || rounding[1] > 0 || rounding[2] > 0 || rounding[3] > 0;
    }

    /**
     * A dash pattern counts only with at least two entries, and both the dash and the gap must be
     * above 0.0001.
     */
    public boolean isStrokeDashedValid() {
        return stroke_dashed != null
                && stroke_dashed.length > 1
                && stroke_dashed[0] > 0.0001
                && stroke_dashed[1] > 0.0001;
    }

    @Override
    public void scale(float scaleX, float scaleY) {
        super.scale(scaleX, scaleY);
        // Stroke width, dashes and radii are scaled only when scaleX and scaleY differ by less
        // than 0.001. A non-uniform scale leaves them as they were.
        if (Math.abs(scaleX - scaleY) < 0.001f) {
            // Dashes are rescaled only together with a positive stroke width.
            if (stroke_width > 0.0001f) {
                stroke_width = stroke_width * scaleX;
                if (stroke_dashed != null) {
                    stroke_dashed = MediaUtils.scaleArray(scaleX, stroke_dashed);
                }
            }
            if (isRoundingValid()) {
                rounding = MediaUtils.scaleArray(scaleX, rounding);
            }
        }
    }

    @Override
    public void setContentValue(String value) {
        setShape(value);
    }

    public void setFill(int fill) {
        this.fill = fill;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setRounding(float left, float top, float right, float bottom) {
        if (rounding == null || rounding.length != 4) {
            rounding = new float[]{0, 0, 0, 0};
        }
        rounding[0] = left;
        rounding[1] = top;
        rounding[2] = right;
        rounding[3] = bottom;
    }

    public void setShape(String shape) {
        // Parameters are cleared only when the shape value actually changes, so setting the same
        // shape again keeps them.
        if (!TextUtils.equals(shape, this.shape)) {
            this.params = null;
            this.shape = shape;
        }
    }

    public void setStroke_color(int stroke_color) {
        this.stroke_color = stroke_color;
    }

    public void setStroke_dashed(float[] stroke_dashed) {
        this.stroke_dashed = stroke_dashed;
    }

    /**
     * Both values near zero remove dashing. If only one is near zero, it copies the other, so (5,
     * 0) becomes {5, 5}.
     */
    public void setStroke_dashed(float dash, float gap) {
        if (dash < 0.001f && gap < 0.001f) {
            stroke_dashed = null;
            return;
        }
        float f1 = dash, f2 = gap;
        if (f1 < 0.001f) {
            f1 = f2;
        }
        if (f2 < 0.001f) {
            f2 = f1;
        }
        stroke_dashed = new float[]{f1, f2};
    }

    public void setStroke_width(float stroke_width) {
        this.stroke_width = stroke_width;
    }
}
