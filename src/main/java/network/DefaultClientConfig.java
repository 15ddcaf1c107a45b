/*
 * Supplies ApiClient's client and Retrofit setup from a list of endpoint items. The first item
 * gives the default base URL, and all items go to a signing interceptor. Their hosts decide which
 * cookies the persistent cookie jar accepts. The converter factories, call-adapter factory and
 * cookie jar are created lazily once and reused.
 */
package network;

import app.action.ActionItem;

import app.AppContext;

import cache2.DirectoryStore;
import cache2.LruSerializableCache;

import app.net.ResultConverterFactory;

import app.cookie.PersistentCookieJar;
import app.cookie.RegexFilter;
import app.cookie.WebViewCookieJar;

import app.core.ObjectStore;

import net.alveto.SignInterceptor;

import app.platform.StorageDirs;

import java.io.File;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DefaultClientConfig implements ApiClient.ClientConfig {
    public final ActionItem[] endpoints;
    public PersistentCookieJar cookieJar;
    public Converter.Factory converterFactory;
    public Converter.Factory gsonConverterFactory;
    public CallAdapter.Factory callAdapterFactory;

    public DefaultClientConfig(String endpoints) {
        // Passes the same string as both arguments of the two-string constructor.
        this(endpoints, endpoints);
    }

    public DefaultClientConfig(String name, String api) {
        this(new ActionItem(name, api, true, "ed_1222.jpg", null));
    }

    public DefaultClientConfig(ActionItem... endpoints) {
        this.endpoints = endpoints;
    }

    @Override
    public void configureClient(OkHttpClient.Builder builder) {
        if (cookieJar == null) {
            cookieJar = createCookieJar();
        }
        // The cookie jar is built once and shared by every client this config sets up.
        builder.addInterceptor(new SignInterceptor(endpoints)).cookieJar(cookieJar);
    }

    @Override
    public String getBaseUrl() {
        // The base URL is the first item's key, or null when the array is empty or starts with
        // null; ApiClient then rejects lookups without an explicit URL.
        return endpoints.length > 0 && endpoints[0] != null ? endpoints[0].getKey():null;
    }

    @Override
    public void configureRetrofit(Retrofit.Builder builder) {
        // Retrofit tries converter factories in the order they were added, so the result converter
        // gets the first chance and Gson handles the rest.
        builder.addConverterFactory(getConverterFactory())
                .addConverterFactory(getGsonConverterFactory())
                .addCallAdapterFactory(getCallAdapterFactory());
    }

    public Converter.Factory getConverterFactory() {
        if (converterFactory == null) {
            converterFactory = ResultConverterFactory.createDefault();
        }
        return converterFactory;
    }

    public Converter.Factory getGsonConverterFactory() {
        if (gsonConverterFactory == null) {
            gsonConverterFactory = GsonConverterFactory.create();
        }
        return gsonConverterFactory;
    }

    public CallAdapter.Factory getCallAdapterFactory() {
        if (callAdapterFactory == null) {
            callAdapterFactory = RxJava2CallAdapterFactory.create();
        }
        return callAdapterFactory;
    }

    public PersistentCookieJar createCookieJar() {
        RegexFilter filter = new RegexFilter(true, "cdn=true");
        for (ActionItem item : endpoints) {
            // Hosts come from each item's title; a title that is empty or has no scheme adds no
            // pattern.
            String value = extractHost(item.getTitle());
            if (value == null || value.isEmpty()) continue;
            filter.addPattern(value);
        }
        File dir = ObjectStore.getByType(StorageDirs.class).getFilesDir(AppContext.getContext(), "cookies");
        return new WebViewCookieJar(new LruSerializableCache(0, new DirectoryStore(dir)), filter);
    }

    public String extractHost(String url) {
        if (url == null || url.isEmpty()) return null;
        int index1 = url.indexOf("://");
        if (index1 < 0) return null;
        index1 += "://".length();
        int index2 = url.indexOf("/", index1);
        if (index2 < 0) return url.substring(index1);
        return url.substring(index1, index2);
    }
}
