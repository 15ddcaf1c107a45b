/*
 * Loads fonts as Typeface objects through ResourceCache. Plain keys are downloaded with up to
 * three priority attempts. Each decoded file is turned into a typeface, or deleted when it cannot
 * be read.
 */
package app.cache;

import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import log.Logger;
import resource.cache.ResourceCache;

import java.io.File;
import java.io.InterruptedIOException;

public class FontCacheEngine extends ResourceCache<Typeface> {

    public FontCacheEngine() {
        super("font");
    }

    @Override
    public LruCache<String, Typeface> createMemoryCache() {
        // With the default sizeOf, each entry counts as one, so at most ten typefaces stay in
        // memory.
        return new LruCache<>(10);
    }

    @Override
    public File downloadFile(@NonNull String key, String extension, @NonNull File file) throws InterruptedIOException {
        // Keys with a scheme get one download with the caller's extension. Other keys try
        // priority=0, 1, then 2, and stop at the first non-null file.
        if(key.contains("://")) return super.downloadFile(key, extension, file);
        File temp = null;
        int index = 0;
        // 按优先级依次尝试下载，最多3次
        do{
            temp = super.downloadFile(key, "priority=" + index, file);
        }while (temp == null && ++index < 3);
        return temp;
    }

    @Override
    public Typeface decode(@NonNull File file) {
        try {
            return Typeface.createFromFile(file);
        }catch (Exception e){
            // An unreadable font file is removed, and null is returned.
            file.delete();
            Logger.error("字体加载失败:" + e.getMessage());
            return null;
        }
    }

}
