/*
 * Holds one action entry: a key, a display title, an enabled flag, a source string and a string
 * parameter map, all public and mutable, filled by the constructor and read through plain getters.
 */
package app.action;

import java.util.Map;

public class ActionItem {
    public String key, title, source;
    public boolean enabled;
    public Map<String, String> params;

    public ActionItem(String key, String title, boolean enabled, String source, Map<String, String> params) {
        this.key = key;
        this.title = title;
        this.enabled = enabled;
        this.source = source;
        this.params = params;
    }


    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    /**
     * True only for a non-null, non-empty key; a key of just a space still counts.
     */
    public boolean hasKey() {
        return key != null && !key.isEmpty();
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSource() {
        return source;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
