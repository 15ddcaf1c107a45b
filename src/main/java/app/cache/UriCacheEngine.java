/*
 * Serves cached files as plain file Uris under the "raw" cache name, keeping up to sixty Uris in
 * memory.
 */
package app.cache;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import resource.cache.ResourceCache;

import java.io.File;

public class UriCacheEngine extends ResourceCache<Uri> {

    public UriCacheEngine() {
        super("raw");
    }

    @Override
    public LruCache<String, Uri> createMemoryCache() {
        return new LruCache<>(60);
    }

    @Override
    public Uri decode(@NonNull File file) {
        return Uri.fromFile(file);
    }

}
