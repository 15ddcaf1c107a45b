package params;

import app.render.LayerUtils;
import design.model.DesignDocument;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (written for the build): values that fill a template's layers by their property name ("text",
 * "image", "icon", ...). transform hands each property's values, in order, to the layers carrying that
 * property; with repeat set the values cycle when there are more layers than values, otherwise the remaining
 * layers keep their own content.
 */
public class PosterParams {

    private final Map<String, List<String>> values = new LinkedHashMap<>();
    private final Map<String, Boolean> repeats = new LinkedHashMap<>();

    public PosterParams() {
    }

    public List<String> getValues(String key) {
        return values.get(key);
    }

    /**
     * Replaces the values of a property; null or empty values remove it.
     */
    public PosterParams setValues(String key, boolean repeat, List<String> list) {
        if (list == null || list.isEmpty()) {
            values.remove(key);
            repeats.remove(key);
        } else {
            values.put(key, new ArrayList<>(list));
            repeats.put(key, repeat);
        }
        return this;
    }

    public PosterParams put(String key, boolean repeat, String value) {
        List<String> list = new ArrayList<>();
        if (value != null) list.add(value);
        return setValues(key, repeat, list);
    }

    /**
     * Fills the document in place and returns it; the stored values stay as they are for the next document.
     */
    public DesignDocument transform(DesignDocument doc) {
        if (doc == null) return null;
        for (Map.Entry<String, List<String>> e : values.entrySet()) {
            boolean repeat = Boolean.TRUE.equals(repeats.get(e.getKey()));
            LayerUtils.countReplaced(doc, repeat ? "repeat" : null, e.getKey(), new ArrayList<>(e.getValue()));
        }
        return doc;
    }
}
