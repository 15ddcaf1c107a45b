/*
 * Holds one shared OkHttp client and builds Retrofit service proxies on it. It caches one Retrofit
 * per base URL and one proxy per base URL plus service class. The ClientConfig passed in
 * customises the OkHttp builder once, supplies the default base URL and configures each new
 * Retrofit builder. The static helpers go through a lazily created shared instance whose config
 * comes from the application object.
 */
package network;

import android.text.TextUtils;

import cn.quavatro.core.BaseApplication;

import log.Logger;

import ssl.SslUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static ApiClient instance;
    public final Map<String, Object> serviceCache = new ConcurrentHashMap<>();//endpoint+serviceCls,service
    public final Map<String, Retrofit> retrofitCache = new ConcurrentHashMap<>();//endpoint,retrofit
    public final OkHttpClient client;
    public final ClientConfig handler;
    public ApiClient(ClientConfig handler) {
        if (handler == null) {
            throw new RuntimeException("handler is null");
        }
        this.handler = handler;
        // Defaults are a 15 second connect timeout and 600 second read and write timeouts, with
        // SSL pieces taken from SslUtils.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10*60, TimeUnit.SECONDS)
                .writeTimeout(10*60, TimeUnit.SECONDS)
                .sslSocketFactory(SslUtils.getSslSocketFactory(), SslUtils.getTrustManager())
                .hostnameVerifier(SslUtils.getHostnameVerifier());
        // The config runs after the defaults, so anything it sets replaces them. It runs before
        // build, so the client is fixed afterwards.
        handler.configureClient(builder);
        this.client = builder.build();
    }

    public static <T> T createService(Class<T> streamServiceCls) {
        return createService(null, streamServiceCls);
    }

    public static <T> T createService(String baseUrl, Class<T> streamServiceCls) {
        return getInstance().getService(baseUrl, streamServiceCls);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient(BaseApplication.getInstance().createConfig());
        }
        return instance;
    }

    /**
    * 简单下载文件
    * */
    public File download(String http, File target) {
        return download(http,target,null);
    }

    /**
     * Any exception is swallowed, so callers see null both for failure and for an empty URL or a
     * null target.
     */
    public File download(String http, File target, Map<String, String> headers) {
        try {
            return downloadFile(http, target, headers);
        } catch (Exception ignored) {
        }
        return null;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Keyed by the exact URL string; configureRetrofit runs once for each new entry.
     */
    public final Retrofit getRetrofit(String url) {
        Retrofit retrofit = retrofitCache.get(url);
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.client(client).baseUrl(url);
            handler.configureRetrofit(builder);
            retrofit = builder.build();
            retrofitCache.put(url, retrofit);
        }
        return retrofit;
    }
    public String getBaseUrl() {
        return handler.getBaseUrl();
    }
    public <T> T getService(String url, Class<T> streamServiceCls) {
        // A null or empty URL falls back to the config's base URL. If that is empty too, or the
        // class is null, a RuntimeException is thrown.
        if (TextUtils.isEmpty(url)) {
            url = handler.getBaseUrl();
        }
        if (TextUtils.isEmpty(url) || streamServiceCls == null) {
            throw new RuntimeException("url is empty or service cls is null");
        }
        // The key is the URL string followed directly by the class name, the same form
        // removeService builds.
        String key = url + streamServiceCls.getName();
        Object service = serviceCache.get(key);
        if (service == null) {
            service = getRetrofit(url).create(streamServiceCls);
            serviceCache.put(key, service);
        }
        return (T)service;
    }


    public void removeService(String url, Class streamServiceCls) {
        streamServiceCls.getName();
        serviceCache.remove(url + streamServiceCls.getName());
    }

    /**
     * configureClient is called once from the constructor, getBaseUrl on each lookup without a
     * URL, and configureRetrofit once per newly cached URL.
     */
    public interface ClientConfig {
        void configureClient(OkHttpClient.Builder builder);

        String getBaseUrl();
        void configureRetrofit(Retrofit.Builder builder);
    }

    /**
     * Returns null without a request when the URL is empty or the target is null. It also returns
     * null, after closing the response, when the status is unsuccessful.
     */
    public File downloadFile(String http, File target, Map<String, String> headers) throws IOException {
        if (TextUtils.isEmpty(http) || target == null) return null;
        OkHttpClient client = this.client;
        Request.Builder reqBuild = new Request.Builder().url(http);
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> kv : headers.entrySet()) {
                if (!TextUtils.isEmpty(kv.getKey()) && !TextUtils.isEmpty(kv.getValue())) {
                    reqBuild.addHeader(kv.getKey(), kv.getValue());
                }
            }
        }
        Response response = client.newCall(reqBuild.build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }
        int len;
        byte[] bytes = new byte[1024 * 24];
        FileOutputStream fos = null;
        InputStream is = null;
        File tmp;
        // The existing target is deleted before the body is read, so a failed download leaves no
        // file at that path.
        if (target.exists()) target.delete();
        // The body goes to a sibling file named after the target with .bak appended, which is then
        // renamed onto the target.
        tmp = new File(target.getParent(), target.getName() + ".bak");
        try {
            is = response.body().byteStream();
            is = new BufferedInputStream(is);
            if (tmp.exists()) tmp.delete();
            tmp.createNewFile();
            fos = new FileOutputStream(tmp);
            while ((len = is.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
            fos.flush();
            // 重命名名文件
            tmp.renameTo(target);
        } catch (Exception e) {
            // On a read or write error, the partial temp file is deleted and null is returned.
            target = null;
            Logger.error("download Exception", e.getLocalizedMessage());
            tmp.delete();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            try {
                if (is != null) is.close();
            } catch (IOException ignored) {
            }
        }
        // Success means the target file exists after the rename.
        return target != null && target.exists() ? target:null;
    }
}
