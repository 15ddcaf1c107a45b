/*
 * A portrait layer that places its image so that a detected face region lands on a target box.
 * face_borders holds the face as fractions (left, top, right, bottom) of the layer's width and
 * height. face_bound turns these fractions into a canvas box of x, y, width and height. update
 * uses that box, or the saved origin box, to scale and position a new image. Scaling is reported
 * as locked.
 */
package app.layer;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import model.ImageStyle;


public class PortraitLayer extends ImageStyle {
    private static final long serialVersionUID = 8039650043014309063L;

    @SerializedName("u")
    private String uri;

    @SerializedName("ofb")
    private float[] origin_face_bound;

    @SerializedName("fb")
    private float[] face_borders;

    /**
     * Snapshots the current face box as the origin. When no face borders are set, the previous
     * origin is kept.
     */
    public void computeOrigin_face_bound() {
        float[] face_bound = face_bound();
        if (face_bound != null) {
            origin_face_bound = face_bound;
        }
    }

    /**
     * For example, X 10, W 200 and borders starting 0.25 and ending 0.75 give x 60 and width 100.
     * The result is null unless at least four borders exist.
     */
    public float[] face_bound() {
        float[] bound = null;
        if (face_borders != null && face_borders.length > 3) {
            bound = new float[4];
            bound[0] = getX() + face_borders[0] * getW();
            bound[1] = getY() + face_borders[1] * getH();
            bound[2] = (face_borders[2] - face_borders[0]) * getW();
            bound[3] = (face_borders[3] - face_borders[1]) * getH();
        }
        return bound;
    }

    public PortraitLayer() {
        super("portrait");
    }

    /**
     * The arrays are assigned by reference, so both layers point to the same array objects.
     */
    public PortraitLayer(PortraitLayer layer) {
        super("portrait", layer);
        if (layer != null) {
            uri = layer.uri;
            origin_face_bound = layer.origin_face_bound;
            face_borders = layer.face_borders;
        }
    }

    @Override
    public String getContentValue() {
        return uri;
    }

    public float[] getFace_borders() {
        return face_borders;
    }

    public float[] getOrigin_face_bound() {
        return origin_face_bound;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public boolean isLockScale() {
        return true;
    }

    @Override
    public boolean isValid() {
        return uri != null && uri.trim().length() > 0;
    }

    @Override
    public void setContentValue(String value) {
        if (!TextUtils.equals(value, this.uri)) {
            uri = value;
        }
    }

    public void setFace_borders(float[] face_borders) {
        this.face_borders = face_borders;
    }

    public void setOrigin_face_bound(float[] origin_face_bound) {
        this.origin_face_bound = origin_face_bound;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setUri(String uri, float[] face_borders) {
        this.uri = uri;
        this.face_borders = face_borders;
    }

    /**
     * The target box comes from the current face, or else from the saved origin. Without a target,
     * or when the image borders are not four values with right above left and bottom above top,
     * the layer simply takes the image's full size at the origin.
     */
    public void update(app.style.ImageStyle image) {
        if (image == null || !image.isValid()) return;
        float[] symbol = face_bound();
        symbol = symbol != null ? symbol : getOrigin_face_bound();
        float[] mine = image.getBorders();

        if (symbol == null || mine.length != 4 || mine[2] <= mine[0] || mine[3] <= mine[1]) {
            this.resize(0, 0, image.getWidth(), image.getHeight());
        } else {
            float w, h, ow, oh;
            w = (mine[2] - mine[0]) * image.getWidth();
            h = (mine[3] - mine[1]) * image.getHeight();
            ow = symbol[2];
            oh = symbol[3];
            // The scale is the target diagonal over the face diagonal in image pixels. For
            // example, a target of 60x80 (diagonal 100) and a face of 300x400 in a 1000x800 image
            // (diagonal 500) give 0.2, so the layer becomes 200x160.
            float symbol2 = (float) (Math.sqrt(ow * ow + oh * oh) / Math.sqrt(w * w + h * h));
            w = image.getWidth() * symbol2;
            h = image.getHeight() * symbol2;
            ow = symbol[0] + symbol[2] / 2;
            oh = symbol[1] + symbol[3] / 2;
            // Shifts the layer so the face centre, at fractions (0.35, 0.5) in that example, sits
            // on the target centre: nx is the centre x minus 70, and ny is the centre y minus 80.
            float nx = ow - (mine[2] + mine[0]) / 2 * w;
            float ny = oh - (mine[3] + mine[1]) / 2 * h;
            this.resize(nx, ny, w, h);
        }
        // Both branches store the new uri and borders, so later face_bound calls reflect the new
        // placement.
        setUri(image.getUri(), image.getBorders());
    }
}
