package app.style;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Stand-in (written for the build): the part of an image a layer shows, as fractions 0..1 of the image's width
 * and height (left, top, right, bottom), with the rotation in degrees the image is turned by first.
 */
public class CropRect implements Serializable, Cloneable {
    private static final long serialVersionUID = 1953412658036521875L;

    @SerializedName("l")
    public float left;
    @SerializedName("t")
    public float top;
    @SerializedName("r")
    public float right;
    @SerializedName("b")
    public float bottom;
    @SerializedName("ro")
    public float rotation;

    public CropRect() {
    }

    public CropRect(float left, float top, float right, float bottom) {
        this(left, top, right, bottom, 0);
    }

    public CropRect(float left, float top, float right, float bottom, float rotation) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.rotation = rotation;
    }

    /**
     * A crop is valid when it has an area inside 0..1.
     */
    public boolean isValid() {
        return left >= 0 && top >= 0 && right <= 1 && bottom <= 1 && right > left && bottom > top;
    }

    public void reset(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Takes the other crop's values (rotation included); a null crop leaves this one as it is.
     */
    public void reset(CropRect other) {
        if (other == null) return;
        reset(other.left, other.top, other.right, other.bottom);
        this.rotation = other.rotation;
    }

    @Override
    public CropRect clone() {
        return new CropRect(left, top, right, bottom, rotation);
    }
}
