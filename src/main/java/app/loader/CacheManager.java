package app.loader;

import java.util.HashMap;
import java.util.Map;

import resource.cache.ResourceCache;

/**
 * Stand-in (written for the build): the process-wide registry of resource cache engines (RawCacheEngine,
 * UriCacheEngine, FontCacheEngine, ...), one instance per engine class, made on first use. Callers name the
 * lookup get, getEngine, getCache or cacheFor; all four are the same.
 */
public final class CacheManager {

    private static final Map<Class<?>, ResourceCache> engines = new HashMap<>();

    private CacheManager() {
    }

    public static synchronized <T extends ResourceCache> T get(Class<T> type) {
        if (type == null) {
            return null;
        }
        ResourceCache engine = engines.get(type);
        if (engine == null) {
            try {
                engine = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Can not create cache engine " + type.getName(), e);
            }
            engines.put(type, engine);
        }
        return type.cast(engine);
    }

    public static <T extends ResourceCache> T getEngine(Class<T> type) {
        return get(type);
    }

    public static <T extends ResourceCache> T getCache(Class<T> type) {
        return get(type);
    }

    public static <T extends ResourceCache> T cacheFor(Class<T> type) {
        return get(type);
    }

    /**
     * Drops every engine (their memory caches go with them).
     */
    public static synchronized void release() {
        engines.clear();
    }
}
