/*
 * Holds a drop shadow's offset, blur radius and color, keeping the geometry as floats, exposing it
 * as truncated ints and scaling it together.
 */
package app.style;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Shadow implements Serializable {

    private static final long serialVersionUID = -9164127875662539337L;
    @SerializedName("r")
    private float radius;
    @SerializedName("x")
    private float x;
    @SerializedName("y")
    private float y;
    @SerializedName("c")
    private int color;

    public Shadow() {
    }

    public Shadow(int x, int y, int radius, int color) {
        this.radius = radius;
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public int getRadius() {
        // Casts truncate: a radius of 2.7 reads as 2.
        return (int) radius;
    }

    public int getX() {
        return (int) x;
    }

    public int getY() {
        return (int) y;
    }

    public boolean isValid() {
        // Needs a non-zero color and a positive radius; offsets may be anything.
        return color != 0 && radius > 0;
    }

    /**
     * Scales offsets and radius but not color; for example factor 1.5 turns radius 4 into 6.
     */
    public void scale(float scale) {
        x = x * scale;
        y = y * scale;
        radius = radius * scale;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
