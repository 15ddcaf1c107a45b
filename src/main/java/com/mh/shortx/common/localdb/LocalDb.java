package com.mh.shortx.common.localdb;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

import app.AppContext;
import cache2.DirectoryStore;

/**
 * Stand-in written from its callers: the app's small persistent key/value store (widget configs
 * and widget content), one file per key under files/localdb. A ttl of 0 never expires.
 */
public class LocalDb extends DirectoryStore {

    private static LocalDb instance;

    public LocalDb(File dir) {
        super(dir);
    }

    public static synchronized LocalDb getInstance() {
        if (instance == null) {
            Context context = AppContext.get();
            instance = new LocalDb(context == null ? null : new File(context.getFilesDir(), "localdb"));
        }
        return instance;
    }

    /**
     * ttl is in seconds; 0 keeps the value until it is removed.
     */
    public boolean put(String key, Serializable value, long ttl) {
        return putWithExpiry(key, value, ttl);
    }
}
