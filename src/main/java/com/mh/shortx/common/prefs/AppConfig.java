package com.mh.shortx.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

/**
 * Stand-in written from its callers: the poster screens' user choices (last bucket, export
 * quality, qrcode/date visibility), kept in the shared preferences file "app_config".
 */
public class AppConfig {

    private static AppConfig instance;

    public final SharedPreferences preferences;

    public AppConfig(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(AppContext.get().getSharedPreferences("app_config", Context.MODE_PRIVATE));
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Same as putString.
     */
    public void putString2(String key, String value) {
        putString(key, value);
    }
}
