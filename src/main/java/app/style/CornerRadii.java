/*
 * Stores four corner radii for a rounded shape under short JSON keys and Java serialization;
 * setters either set one corner or, through the chaining methods, all four at once.
 */
package app.style;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CornerRadii implements Serializable {

    private static final long serialVersionUID = -3965302826028878701L;
    @SerializedName("bl")
    private float bottomLeft;
    @SerializedName("br")
    private float bottomRight;
    @SerializedName("tl")
    private float topLeft;
    @SerializedName("tr")
    private float topRight;

    public CornerRadii() {
    }

    /**
     * Same as setContentRadius: all four corners get radius.
     */
    public CornerRadii(float radius) {
        setContentRadius(radius);
    }

    public float getBottomLeft() {
        return bottomLeft;
    }

    public float getBottomRight() {
        return bottomRight;
    }

    public float getTopLeft() {
        return topLeft;
    }

    public float getTopRight() {
        return topRight;
    }

    /**
     * True when at least one corner is positive, so all-zero or all-negative radii are invalid.
     */
    public boolean isValid() {
        return getBottomLeft() > 0 || getBottomRight() > 0 || getTopLeft() > 0 || getTopRight() > 0;
    }

    public void setBottomLeft(float bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public void setBottomRight(float bottomRight) {
        this.bottomRight = bottomRight;
    }

    /**
     * Arguments run clockwise from top-left; for example (8, 8, 0, 0) gives radius only to the top
     * corners. Returns this for chaining.
     */
    public CornerRadii setContentRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        return this;
    }

    public CornerRadii setContentRadius(float radius) {
        topLeft = topRight = bottomLeft = bottomRight = radius;
        return this;
    }

    public void setTopLeft(float topLeft) {
        this.topLeft = topLeft;
    }

    public void setTopRight(float topRight) {
        this.topRight = topRight;
    }
}
