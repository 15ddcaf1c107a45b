/*
 * A picture layer holding an image uri together with a shade, a crop rectangle, a face box, corner
 * radii, a filter list and a map of named integer adjustments. The create factory sizes the layer
 * from an aspect ratio or the crop and centres it on the canvas. The copy constructor gives the
 * new layer its own copies of the crop, the arrays, the filters and the adjustments. Adjustment
 * keys are lower-cased on every put, get and delete, so lookups ignore case. Replacing the uri
 * through setContentValue discards the crop.
 */
package app.layer;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.media.MediaUtils;
import model.ImageStyle;
import app.style.CropRect;
import app.style.Tag;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageLayer extends ImageStyle {

    @SerializedName("u")
    private String uri;

    @SerializedName("is")
    private String shade;

    @SerializedName("ic")
    private CropRect crop;

    @SerializedName("fb")
    private float[] facebox;

    @SerializedName("rd")
    private float[] rounding;

    @SerializedName("fis")
    private ArrayList<Tag> filters;

    @SerializedName("ajs")
    private HashMap<String, Integer> adjust;

    public ImageLayer() {
        super("image");
    }

    public ImageLayer(ImageLayer layer) {
        this("image", layer);
    }

    public ImageLayer(String property) {
        super(property);
    }

    /**
     * The uri and shade strings are shared. The crop and arrays are cloned, and the filters and
     * adjustments go through MediaUtils.deepCopy. A null source copies only what the superclass
     * constructor handles.
     */
    public ImageLayer(String property, ImageLayer layer) {
        super(property, layer);
        if (layer != null) {
            this.uri = layer.uri;
            this.shade = layer.shade;
            this.crop = layer.crop == null ? null : layer.crop.clone();
            this.facebox = layer.facebox == null ? null : layer.facebox.clone();
            this.rounding = layer.rounding == null ? null : layer.rounding.clone();
            this.filters = layer.filters == null ? null : MediaUtils.deepCopy(layer.filters);
            this.adjust = layer.adjust == null ? null : MediaUtils.deepCopy(layer.adjust);
        }
    }

    /**
     * Fits the image inside the smaller canvas side times scale and centres it. For example, a
     * 1000x500 canvas, scale 0.8 and whr 2 give a 400x200 layer at (300, 150).
     */
    public static ImageLayer create(float canvas_w, float canvas_h, String uri, float whr, CropRect crop, float scale) {
        ImageLayer layer = new ImageLayer();
        layer.setUri(uri);
        layer.setCrop(crop);
        float ms = Math.min(canvas_w, canvas_h) * scale;
        if (whr < 0.001) {
            // When no ratio is given, it is taken from a valid crop. For example, left 0, right
            // 0.8, top 0 and bottom 0.4 give 2. Without a valid crop the ratio is 1.
            whr = crop == null || !crop.isValid() ? 1 : (crop.right - crop.left) / (crop.bottom - crop.top);
        }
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

    public void delAdjust(String key) {
        String kn = key == null ? null : key.toLowerCase();
        if (!TextUtils.isEmpty(kn)) {
            if (adjust != null && adjust.containsKey(kn)) {
                adjust.remove(kn);
            }
        }
    }

    public HashMap<String, Integer> getAdjust() {
        return adjust;
    }

    /**
     * Returns def when the map or the key is null, or when the lower-cased key is absent.
     */
    public int getAdjustVal(String key, int def) {
        return adjust != null
                && key != null
                && adjust.containsKey(key.toLowerCase()) ?
                adjust.get(key.toLowerCase()) :
                def;
    }

    @Override
    public String getContentValue() {
        return getUri();
    }

    public CropRect getCrop() {
        return crop;
    }

    public float[] getFacebox() {
        return facebox;
    }

    public ArrayList<Tag> getFilters() {
        return filters;
    }

    /**
     * Missing or wrongly sized radii become four zeros. The returned array is the live field.
     */
    public float[] getRounding() {
        if (rounding == null || rounding.length != 4) {
            rounding = new float[]{0, 0, 0, 0};
        }
        return rounding;
    }

    public String getShade() {
        return shade;
    }

    public String getUri() {
        return uri;
    }

    public boolean isFillImage() {
        return TextUtils.equals(getProperty(), "image");
    }

    public boolean isFiltesValid() {
        return filters != null && filters.size() > 0;
    }

    public boolean isRoundingValid() {
        if (rounding == null) {
            rounding = new float[]{0, 0, 0, 0};
        }
        return rounding[0] > 0 || rounding[1] > 0 || rounding[2] > 0 || rounding[3] > 0;
    }

    @Override
    public boolean isValid() {
        // The layer is valid with a non-blank uri, a nonzero background, a shader, or when its
        // property is exactly "image".
        return (uri != null && uri.trim().length() > 0) || getBackground() != 0 || getShader() != null || isFillImage();
    }

    public void putAdjust(String key, int val) {
        if (TextUtils.isEmpty(key)) return;
        if (adjust == null) {
            adjust = new HashMap<>();
        }
        adjust.put(key.toLowerCase(), val);
    }

    @Override
    public void scale(float scaleX, float scaleY) {
        // All four radii follow scaleX, even when the scale is not uniform.
        super.scale(scaleX, scaleY);
        if (rounding != null) {
            rounding[0] *= scaleX;
            rounding[1] *= scaleX;
            rounding[2] *= scaleX;
            rounding[3] *= scaleX;
        }
    }

    public void setAdjust(HashMap<String, Integer> adjust) {
        this.adjust = adjust;
    }

    @Override
    public void setContentValue(String value) {
        // A different uri invalidates the old crop. The same uri keeps it.
        if (!TextUtils.equals(value, uri)) {
            uri = value;
            crop = null;
        }
    }

    public void setCrop(CropRect crop) {
        this.crop = crop;
    }

    public void setFacebox(float[] facebox) {
        this.facebox = facebox;
    }

    public void setFilters(ArrayList<Tag> filters) {
        this.filters = filters;
    }

    /**
     * Each radius is clamped between 0 and the smaller of the content width minus one neighbour
     * and the content height minus the other. Top, right and bottom use the values already clamped
     * before them. For example, content 100x80 with a request of (90, 30, 0, 0): left becomes
     * min(90, 100-30, 80-0) = 70, and top stays min(30, 100-70, 80) = 30.
     */
    public void setRounding(float left, float top, float right, float bottom) {
        if (rounding == null || rounding.length != 4) {
            rounding = new float[]{0, 0, 0, 0};
        }
        float _w = getContentW(), _h = getContentH();
        left = Math.max(0, Math.min(left, Math.min(_w - top, _h - bottom)));
        rounding[0] = left;
        rounding[1] = top = Math.max(0, Math.min(top, Math.min(_w - left, _h - right)));
        rounding[2] = right = Math.max(0, Math.min(right, Math.min(_w - bottom, _h - top)));
        rounding[3] = Math.max(0, Math.min(bottom, Math.min(_w - right, _h - left)));
    }

    public void setShade(String shade) {
        this.shade = shade;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
