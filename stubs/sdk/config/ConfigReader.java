// Stand-in for the HMS (AppGallery Connect) config reader, which is not served: there is no config file, so every value is null.
package config;

import android.content.Context;

public class ConfigReader {

    public static ConfigReader fromContext(Context context) {
        return new ConfigReader();
    }

    public String getString(String path) {
        return null;
    }
}
