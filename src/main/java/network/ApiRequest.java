/*
 * Sends one-off HTTP calls through the shared ApiClient's OkHttp client. Each path is prefixed
 * with a fixed base URL, and instance headers are merged with per-call headers. request builds the
 * URL, headers and parameters, runs the call synchronously and returns the raw body text or a
 * Gson-parsed object, with null on failure. HeaderBuilder is a small fluent map for assembling
 * header sets.
 */
package network;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import log.Logger;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class ApiRequest {
    public final String url;
    public Map<String, String> headers;

    public ApiRequest(@NonNull String url) {
        this(url,null);
    }

    /**
     * The given map is kept by reference, so addHeader writes into it.
     */
    public ApiRequest(@NonNull String url, Map headers) {
        this.url = url;
        this.headers = headers;
    }

    public ApiRequest addHeader(String key, String value) {
        // Empty or null keys are ignored, and a null value removes the key instead of storing
        // null.
        if (key == null || key.isEmpty()) return this;
        if (value == null) {
            if (headers != null) {
                headers.remove(key);
            }
            return this;
        }
        if (headers == null) {
            this.headers = new HashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public <T> T request(String method, String urlPath, Map params, Map headers, TypeToken<T> cls) {
        if (TextUtils.isEmpty(urlPath)) return null;
        // The method defaults to GET and is upper-cased, so post becomes POST.
        String realMethod = TextUtils.isEmpty(method) ? "GET": method.toUpperCase();
        // True for methods such as POST, PUT and PATCH, and this picks between a form body and a
        // query string below.
        boolean needInBody = HttpMethod.requiresRequestBody(realMethod);
        Request.Builder request = new Request.Builder();
        String url = buildUrl(urlPath, null);
        request.url(url);
        // Instance headers are set first and per-call headers second; header() replaces earlier
        // values, so a per-call header wins on a shared name.
        if (this.headers != null && this.headers.size() > 0) {
            for (Map.Entry<String, String> kv : this.headers.entrySet()) {
                if (kv.getKey() == null) continue;
                request.header(kv.getKey(), kv.getValue());
            }
        }
        if (headers != null && headers.size() > 0) {
            for (Map.Entry kv : (Set<Map.Entry>) headers.entrySet()) {
                if (kv.getKey() == null) continue;
                request.header((String) kv.getKey(), (String) kv.getValue());
            }
        }
        FormBody body = null;
        // Params go into a form body for methods that need one, otherwise into the query string.
        // Keys and values are percent-encoded: {a=1,b=x y} gives a=1&b=x%20y.
        if (params != null && params.size() > 0) {
            Set<Map.Entry> kvs = params.entrySet();
            Iterator<Map.Entry> iterator = kvs.iterator();
            if (needInBody) {
                FormBody.Builder builder = new FormBody.Builder();
                while (iterator.hasNext()) {
                    Map.Entry kv = iterator.next();
                    if (kv.getKey() == null) continue;
                    // Keys and values are cast to String here, before the try block, so a
                    // non-String param throws to the caller.
                    builder.add((String) kv.getKey(), (String) kv.getValue());
                }
                body = builder.build();
            } else {
                StringBuilder pb = new StringBuilder();
                while (iterator.hasNext()) {
                    Map.Entry kv = iterator.next();
                    if (kv.getKey() == null) continue;
                    if (pb.length() > 0) {
                        pb.append("&");
                    }
                    pb.append(Uri.encode((String) kv.getKey())).append("=").append(Uri.encode((String) kv.getValue()));
                }
                if (pb.length() > 0) {
                    // The URL is rebuilt from the path, so the query follows any query already in
                    // the path.
                    url = buildUrl(urlPath, pb.toString());
                    request.url(url);
                }
            }
        }
        // Body-requiring methods with no params still get an empty form body, because OkHttp
        // rejects them without one; other methods get null.
        request.method(realMethod, needInBody && body == null? new FormBody.Builder().build():body);
        try {
            Response response = ApiClient.getInstance().getClient().newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            // Without a type token, the body string is returned as T, which relies on the caller
            // using String.
            if (cls == null) {
                return (T) response.body().string();
            }
            return new Gson().fromJson(response.body().string(), cls.getType());
        } catch (Exception e) {
            // Exceptions from the call or from parsing are logged with the path and base URL, and
            // the method returns null.
            Logger.error("request", e, urlPath, this.url);
        }
        return null;
    }

    /**
     * Base /api, path /x?y=1 and query a=1 give /api/x?y=1&a=1; when the path has no ?, the query
     * starts with ?.
     */
    public String buildUrl(String urlPath, String queryString) {
        if (urlPath == null) urlPath = "";
        if (this.url != null && !this.url.isEmpty()) {
            urlPath = this.url + urlPath;
        }
        if (queryString != null && !queryString.isEmpty()) {
            urlPath = urlPath + (urlPath.contains("?") ? "&":"?") + queryString;
        }
        return urlPath;
    }

    /**
     * Same rules as addHeader: empty keys are ignored and null values remove, and getHeaders
     * returns the live map.
     */
    public static class HeaderBuilder {
        public final Map<String, String> headers = new HashMap<>();

        public HeaderBuilder put(String key, String value) {
            if (key == null || key.isEmpty()) return this;
            if (value == null) {
                headers.remove(key);
            } else {
                headers.put(key, value);
            }
            return this;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public HeaderBuilder remove(String key) {
            if (key != null && !key.isEmpty()) headers.remove(key);
            return this;
        }
    }
}
