/*
 * Puts an in-memory LRU cache, keyed by PosterSource.key(), in front of DrawingDataLoader so that
 * a repeated source skips the full load. Callers receive a deepCopy of the cached bean rather than
 * the cached instance.
 */
package app.poster;

import androidx.collection.LruCache;

import com.mh.shortx.module.drawing.bean.DrawingDataBean;
import com.mh.shortx.module.drawing.bean.PosterSource;

import app.media.MediaUtils;

import io.reactivex.annotations.NonNull;

public class CachedDrawingDataLoader extends DrawingDataLoader {
    private static final int DEFAULT_CACHE_SIZE = 20;
    public final LruCache<String, DrawingDataBean> cache;

    public CachedDrawingDataLoader() {
        this(DEFAULT_CACHE_SIZE);
    }

    public CachedDrawingDataLoader(int size) {
        cache = new LruCache<>(size);
    }

    @Override
    public DrawingDataBean apply(@NonNull PosterSource posterSource) throws Exception {
        DrawingDataBean cacheData = cache.get(posterSource.key());
        // An entry without a document counts as a miss: the source is reloaded and the new bean
        // replaces that entry.
        if (cacheData == null || cacheData.getData() == null) {
            DrawingDataBean rawData = super.apply(posterSource);
            cache.put(posterSource.key(), rawData);
            cacheData = rawData;
        } else {
            // The index is refreshed on a hit, because one cached bean can serve sources that
            // carry different indexes.
            cacheData.setIndex(posterSource.getIndex());
        }
        return cacheData == null ? null : MediaUtils.deepCopy(cacheData);
    }

    public void clearCache() {
        cache.evictAll();
    }
}
