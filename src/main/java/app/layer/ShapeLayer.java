/*
 * A shape layer referenced by a uri, with per-index colour overrides kept as strings in a map
 * under keys "_" plus the index. The create factory sizes the layer from an aspect ratio and
 * centres it. Colours can be written as ints or as colour strings, and they are read back as ints,
 * with TRANSPARENT as the fallback.
 */
package app.layer;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import model.ImageStyle;

import java.util.HashMap;

public class ShapeLayer extends ImageStyle {

    @SerializedName("u")
    private String uri;

    @SerializedName("scs")
    private HashMap<String, String> colors;

    public ShapeLayer() {
        super("shape");
    }

    /**
     * Fits the shape inside the smaller canvas side times scale. A near-zero ratio makes it
     * square, and the result is centred. For example, a 600x600 canvas with scale 0.5 gives a
     * 300x300 layer at (150, 150).
     */
    public static ShapeLayer create(float canvas_w, float canvas_h, String uri, float whr, float scale) {
        ShapeLayer layer = new ShapeLayer();
        layer.setUri(uri);
        float ms = Math.min(canvas_w, canvas_h) * scale;
        if (whr < 0.001) whr = 1;
        if (whr > 1) {
            layer.setW(ms);
            layer.setH(ms / whr);
        } else {
            layer.setH(ms);
            layer.setW(ms * whr);
        }
        layer.setX((canvas_w - layer.getW()) / 2f);
        layer.setY((canvas_h - layer.getH()) / 2f);
        return layer;
    }

    public boolean containsIndexColor(int index) {
        return colors != null && colors.containsKey("_" + index);
    }

    /**
     * Creates the map lazily and returns the live map.
     */
    public HashMap<String, String> getColors() {
        if (colors == null) {
            colors = new HashMap<>();
        }
        return colors;
    }

    @Override
    public String getContentValue() {
        return getUri();
    }

    /**
     * The value is parsed first as a decimal int, as setIndexColor(int) writes it, and then as a
     * colour string such as "#FF0000". A missing, empty or unparseable value yields TRANSPARENT.
     */
    public int getIndexColor(int index) {
        String val = colors == null ? null : colors.get("_" + index);
        if (TextUtils.isEmpty(val)) return Color.TRANSPARENT;
        try {
            return Integer.parseInt(val);
        } catch (Exception e) {
            try {
                //是颜色字符串
                return Color.parseColor(val);
            } catch (Exception e1) {
            }
        }
        return Color.TRANSPARENT;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public boolean isValid() {
        return uri != null && uri.trim().length() > 0;
    }

    public void setColors(HashMap<String, String> colors) {
        this.colors = colors;
    }

    @Override
    public void setContentValue(String value) {
        setUri(value);
    }

    /**
     * Stores the int as decimal text, so Color.RED is kept as "-65536" under "_index".
     */
    public void setIndexColor(int index, int val) {
        setIndexColor(index, val + "");
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setIndexColor(int index, String color) {
        getColors().put("_" + index, color);
    }
}
