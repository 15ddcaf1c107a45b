/*
 * Persists OkHttp cookies per host: an in-memory map from host to cookies by name, backed by a
 * serializable cache that stores each host's cookies as strings under "cookie:" plus the host.
 * Responses merge into the host's map and write it back only on change. Requests read memory, else
 * the cache, and get only unexpired, matching cookies. An optional filter excludes hosts from both
 * paths.
 */
package app.cookie;

import android.text.TextUtils;

import log.Logger;

import cache.SerializableCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements CookieJar {
    /**
     * Keyed by host, then by cookie name, so same-named cookies on one host replace each other.
     */
    public final ConcurrentHashMap<String, ConcurrentHashMap<String, Cookie>> cookiesByHost = new ConcurrentHashMap<>();
    public final SerializableCache cache;
    public final RegexFilter filter;

    public PersistentCookieJar(SerializableCache cache, RegexFilter filter) {
        this.cache = cache;
        this.filter = filter;
    }

    /**
     * Parses each stored string against the URL into a name-keyed map; a missing cache or host, or
     * a read error, gives an empty map, and unparsable strings are skipped.
     */
    public ConcurrentHashMap<String, Cookie> loadLocalCookies(HttpUrl url) {
        ConcurrentHashMap<String, Cookie> rst = new ConcurrentHashMap<>();
        if (this.cache != null && url != null && !TextUtils.isEmpty(url.host())) {
            try {
                ArrayList<String> cookies = (ArrayList<String>) this.cache.get("cookie:" + url.host());
                if (cookies != null && cookies.size() > 0) {
                    for (String cs : cookies) {
                        if (TextUtils.isEmpty(cs)) {
                            continue;
                        }
                        Cookie cookie = Cookie.parse(url, cs);
                        if (cookie != null) {
                            rst.put(cookie.name(), cookie);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("获取本地Cookie出错", e + "");
            }
        }
        return rst;
    }

    /**
     * Replaces the host's stored list with the string form of every non-null cookie; returns false
     * and writes nothing when the cache, URL, host or map is missing.
     */
    public boolean saveLocalCookies(HttpUrl url, Map<String, Cookie> cookies) {
        if (this.cache == null || url == null || TextUtils.isEmpty(url.host()) || cookies == null) {
            return false;
        }
        ArrayList<String> items = new ArrayList<>();
        for (Cookie c : cookies.values()) {
            if(c == null){
                continue;
            }
            items.add(c.toString());
        }
        if (this.cache != null) {
            this.cache.put("cookie:" + url.host(), items);
        }
        return true;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if (url == null || TextUtils.isEmpty(url.host())) {
            return new ArrayList<>();
        }
        if (this.filter != null && !this.filter.accepts(url.host())) {
            return new ArrayList<>();
        }
        // The cache fallback serves this request only; it does not fill the in-memory map.
        Map<String, Cookie> cookies = cookiesByHost.get(url.host());
        if (cookies == null) {
            cookies = loadLocalCookies(url);
        }
        List<Cookie> rst = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie c : cookies.values()) {
            // Expired cookies stay stored but are not sent.
            if (c.expiresAt() > now && c.matches(url)) {
                rst.add(c);
            }
        }
        return rst;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (url == null || TextUtils.isEmpty(url.host()) || cookies == null) {
            return;
        }
        if (this.filter != null && !this.filter.accepts(url.host())) {
            return;
        }
        ConcurrentHashMap<String, Cookie> cached = cookiesByHost.get(url.host());
        // With nothing in memory for the host, the merge starts from the persisted list.
        if (cached == null) {
            ConcurrentHashMap<String, Cookie> loaded = loadLocalCookies(url);
            // putIfAbsent keeps one shared map if two threads load the same host at once.
            ConcurrentHashMap<String, Cookie> existing = cookiesByHost.putIfAbsent(url.host(), loaded);
            cached = existing != null ? existing : loaded;
        }
        boolean changed = false;
        for (Cookie newCookie : cookies) {
            if(newCookie == null){
                continue;
            }
            // The value "deleted" removes the cookie by name.
            if ("deleted".equals(newCookie.value())) {
                cached.remove(newCookie.name());
            } else {
                Cookie oldCookie = cached.get(newCookie.name());
                // A cookie with the same value as the stored one counts as no change, even if
                // attributes such as expiry differ.
                if (oldCookie != null && TextUtils.equals(oldCookie.value(), newCookie.value())) {
                    continue;
                }
                cached.put(newCookie.name(), newCookie);
            }
            changed = true;
        }
        // Persists only when a cookie was added, replaced or removed.
        if (changed) {
            cookiesByHost.put(url.host(), cached);
            saveLocalCookies(url, cached);
        }
    }

}
