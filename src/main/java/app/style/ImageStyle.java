/*
 * Plain serializable holder for an image URI, its width and height, and a float borders array.
 */
package app.style;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageStyle implements Serializable {

    private static final long serialVersionUID = -636225198195942098L;

    private String uri; //image uri;
    private int width;
    private int height;
    /**
     * Stored as given; no length is enforced.
     */
    private float[] borders;

    public ImageStyle() {
    }

    public ImageStyle(String uri, int width, int height, float[] borders) {
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.borders = borders;
    }

    public float[] getBorders() {
        return borders;
    }

    public int getHeight() {
        return height;
    }

    public String getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Usable only with a non-empty URI and positive width and height; borders are not checked, so
     * null borders still pass.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uri) && width > 0 && height > 0;
    }

    public void setBorders(float[] borders) {
        this.borders = borders;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
