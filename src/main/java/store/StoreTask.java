package store;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Stand-in (written for the build): what an uploader returns for one stored file: its address, its
 * name and the extra values the storage reported (such as "key" and "bucket").
 */
public class StoreTask implements Serializable {

    public final String url;
    public final String name;
    public final HashMap<String, String> params;

    public StoreTask(String url, String name, HashMap<String, String> params) {
        this.url = url;
        this.name = name;
        this.params = params != null ? params : new HashMap<String, String>();
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public StoreTask addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String getString(String key, String defValue) {
        String value = params.get(key);
        return value != null ? value : defValue;
    }
}
