/*
 * Holds the geometry, flags and template hooks that every layer kind shares, read and written by
 * Gson under the short keys in the annotations. The copy constructor carries these values into a
 * layer of another kind, so a layer can change class without losing its box, flags or background.
 * The centre and content-size helpers derive values from x, y, w, h and padding, while offset,
 * resize and scale change those fields in place. Subclasses override getSubname, getContentValue
 * and setContentValue; here they return the name, return null and ignore the value.
 */
package model;

import com.google.gson.annotations.SerializedName;

import app.style.Gradient;

import java.io.Serializable;

/**
 * Stand-in (written for the build): the base of every poster layer's data (text, image, shape, qrcode, portrait,
 * groups). It holds the box (x, y, w, h), padding, rotation, alpha, the visible/lock/flip flags, the property and
 * relation names that templates fill, a link, a background colour with corner rounding and a gradient shader.
 * The layer kind ("ct") tells the JSON parser which subclass a layer is.
 */
public class ImageStyle implements Serializable {
    /**
     * Fixed so that Java serialization of this class stays compatible while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4311458623069826571L;

    /**
     * The layer kind is set only by the constructors and has no getter or setter here; the JSON
     * parser reads the same key to choose the subclass.
     */
    @SerializedName("ct")
    private String type;

    @SerializedName("x")
    private float x;
    @SerializedName("y")
    private float y;
    @SerializedName("w")
    private float w;
    @SerializedName("h")
    private float h;

    @SerializedName("pd")
    private float padding;
    @SerializedName("ro")
    private float rotation;
    /**
     * Defaults to fully opaque and visible when an instance is built through these constructors.
     */
    @SerializedName("al")
    private float alpha = 1f;

    @SerializedName("vi")
    private boolean visible = true;
    @SerializedName("lk")
    private boolean lock;
    @SerializedName("lks")
    private boolean lockScale;
    @SerializedName("dis")
    private boolean disabled;
    @SerializedName("fx")
    private boolean flipX;
    @SerializedName("fy")
    private boolean flipY;

    @SerializedName("pp")
    private String property;
    @SerializedName("rel")
    private String relation;
    @SerializedName("lnk")
    private String link;
    @SerializedName("n")
    private String name;

    @SerializedName("bg")
    private int background;
    /**
     * JSON may leave this null or give a length other than four; getBackgroundRounding replaces
     * such a value.
     */
    @SerializedName("bgr")
    private float[] backgroundRounding;
    @SerializedName("sh")
    private Gradient shader;

    public ImageStyle(String type) {
        this.type = type;
    }

    /**
     * Copies the common values of another layer (of any kind); the kind stays the given one.
     */
    public ImageStyle(String type, ImageStyle style) {
        this.type = type;
        if (style != null) {
            x = style.x;
            y = style.y;
            w = style.w;
            h = style.h;
            padding = style.padding;
            rotation = style.rotation;
            alpha = style.alpha;
            visible = style.visible;
            lock = style.lock;
            lockScale = style.lockScale;
            disabled = style.disabled;
            flipX = style.flipX;
            flipY = style.flipY;
            property = style.property;
            relation = style.relation;
            link = style.link;
            name = style.name;
            background = style.background;
            // The array is cloned because scale multiplies it in place, and sharing it would scale
            // both layers' corners.
            backgroundRounding = style.backgroundRounding == null ? null : style.backgroundRounding.clone();
            // The same Gradient object is shared, not copied, so a change to it shows in both
            // layers.
            shader = style.shader;
        }
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    public float getCenterX() {
        // For example, x = 10 and w = 40 give a centre of 30.
        return x + w / 2f;
    }

    public float getCenterY() {
        return y + h / 2f;
    }

    /**
     * Width inside the padding.
     */
    public float getContentW() {
        // For example, w = 100 and padding = 8 give 84; a padding above half the width gives a
        // negative result.
        return w - 2 * padding;
    }

    /**
     * Height inside the padding.
     */
    public float getContentH() {
        return h - 2 * padding;
    }

    public float getPadding() {
        return padding;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isLockScale() {
        return lockScale;
    }

    public void setLockScale(boolean lockScale) {
        this.lockScale = lockScale;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name shown for the layer in lists; kinds with a fixed label override it.
     */
    public String getSubname() {
        return name;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    /**
     * Corner radii: top-left, top-right, bottom-right, bottom-left. Never null.
     */
    public float[] getBackgroundRounding() {
        // A null or wrong-length array is replaced by four zeros and stored, so the returned array
        // is the live field and writing to it changes the layer.
        if (backgroundRounding == null || backgroundRounding.length != 4) {
            backgroundRounding = new float[]{0, 0, 0, 0};
        }
        return backgroundRounding;
    }

    public void setBackgroundRounding(float r1, float r2, float r3, float r4) {
        backgroundRounding = new float[]{r1, r2, r3, r4};
    }

    public boolean isBackgroundRoundingValid() {
        float[] r = getBackgroundRounding();
        // Only a positive radius counts, so zero or negative corners mean a plain rectangle.
        return r[0] > 0 || r[1] > 0 || r[2] > 0 || r[3] > 0;
    }

    public Gradient getShader() {
        return shader;
    }

    public void setShader(Gradient shader) {
        this.shader = shader;
    }

    /**
     * The value a template fills in (text, image uri, ...); kinds with content override it.
     */
    public String getContentValue() {
        return null;
    }

    public void setContentValue(String value) {
    }

    public boolean isValid() {
        // A zero, negative or NaN width or height makes the layer invalid.
        return w > 0 && h > 0;
    }

    public void offset(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public void resize(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * Scales position, size, padding and background rounding.
     */
    public void scale(float sx, float sy) {
        x *= sx;
        y *= sy;
        w *= sx;
        h *= sy;
        // Padding and every corner radius follow sx only; for example, sx = 2 and sy = 0.5 turn
        // padding 4 into 8 while h 100 becomes 50.
        padding *= sx;
        // The field is read directly rather than through the getter, so a missing array stays
        // missing and an array of another length is scaled as it is.
        if (backgroundRounding != null) {
            for (int i = 0; i < backgroundRounding.length; i++) {
                backgroundRounding[i] *= sx;
            }
        }
    }

    public void scale(float s) {
        scale(s, s);
    }
}
