/*
 * Pairs a display name with a key and compares instances by key alone, so two entries with
 * different names but the same key are equal and hash alike.
 */
package app.style;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NamedKey implements Serializable {


    private static final long serialVersionUID = -2247544757172419105L;
    @SerializedName("n")
    private String name; // name
    @SerializedName("k")
    private String key;

    public NamedKey() {
    }

    public NamedKey(String name, String key) {
        this.name = name;
        this.key = key;
    }

    /**
     * Null-tolerant comparison: two nulls are equal, one null is not.
     */
    public static boolean equals(NamedKey a, NamedKey b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return TextUtils.equals(a.key, b.key);
    }

    @Override
    public boolean equals(Object obj) {
        // Null matches a key that is null or empty. A CharSequence is compared to the key by
        // content, so a key of x equals the string x.
        if (obj == null) return TextUtils.isEmpty(key);
        if (obj instanceof CharSequence)
            return TextUtils.equals((CharSequence) obj, key);
        if (obj instanceof NamedKey) {
            return TextUtils.equals(((NamedKey) obj).key, key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }
}
