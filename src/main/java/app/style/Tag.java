/*
 * Serializable pair of a string key and an integer intensity, stored under the short JSON keys k
 * and i, with public fields plus matching accessors.
 */
package app.style;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tag implements Serializable {
    private static final long serialVersionUID = 1666375950293229063L;
    @SerializedName("k") // key
    public String key;
    @SerializedName("i") //intensity
    public int intensity;

    public Tag() {
    }

    /**
     * Leaves intensity at its default of 0.
     */
    public Tag(String key) {
        this.key = key;
    }

    public Tag(String key, int intensity) {
        this.key = key;
        this.intensity = intensity;
    }

    public int getIntensity() {
        return intensity;
    }

    public String getKey() {
        return key;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
