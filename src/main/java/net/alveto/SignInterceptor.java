/*
 * OkHttp interceptor that normalizes encoded URLs and looks for a configured ActionItem filter
 * whose key or title appears in the URL. For a matching URL it either signs the request or strips
 * its Cookie, then decrypts marked responses. A GET with cdn=true has the filter key swapped for
 * its title and goes out unsigned. Signed requests carry the shared headers map plus t, sign and
 * sesid headers. decryptResponse builds the AES key and IV from the request's sign and t, the
 * response's X-Data headers and the MD5 of an asset named by the filter's source, cached in
 * patternCache.
 */
package net.alveto;

import android.content.Context;
import android.text.TextUtils;

import app.action.ActionItem;
import app.core.ObjectStore;
import app.platform.DeviceIdProvider;
import app.util.ActivityLauncher;
import app.util.AesUtils;
import app.util.AppUtils;
import app.util.Md5Utils;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.user.UserToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.AppContext;

public class SignInterceptor implements Interceptor {

    /**
     * Only filters with a key are kept. Order matters because findFilter returns the first match.
     */
    public final List<ActionItem> filters = new ArrayList<>();

    /**
     * Built once in the constructor and added to every signed request. Only uuid is refreshed
     * later, and only when it was empty.
     */
    public final HashMap<String, String> headers = new HashMap<>();

    /**
     * Maps an asset name to the MD5 of its contents. It is concurrent because intercept may run on
     * several request threads at once.
     */
    public final Map<String, String> patternCache = new ConcurrentHashMap<>();


    public SignInterceptor(ActionItem ...filter) {
        if(filter != null && filter.length > 0){
            for (int i = 0, len = filter.length; i < len; i++) {
                if(filter[i] != null && filter[i].hasKey()){
                    filters.add(filter[i]);
                }
            }
        }
        Context context = AppContext.getContext();
        headers.put("User-Agent", AppUtils.getUserAgentEscaped(context));
        headers.put("uuid", getDeviceUuid());
        headers.put("ver", ""+ActivityLauncher.getVersion(context, null));
        // String concatenation turns a missing value into the text "null", which is then sent and
        // also enters the signature.
        headers.put("channel", ""+ ActivityLauncher.getMetaData(context, "UMENG_CHANNEL"));
    }

    public final SignInterceptor addFilter(ActionItem filter){
        if(filter != null && filter.hasKey()){
            filters.add(filter);
        }
        return this;
    }

    public final String getDeviceUuid(){
        String out = ObjectStore.getByType(DeviceIdProvider.class).getDeviceId(AppContext.getContext());
        return out == null ? "" : out;
    }

    public final ActionItem findFilter(String url){
        if(url != null && filters != null && filters.size() >= 1){
            // Matching is a case-insensitive substring search on key or title; e.g. key "api"
            // matches a URL containing "/API/".
            String lower = url.toLowerCase();
            for (ActionItem filter : filters){
                if(filter.hasKey() && filter.hasKey()){
                    if(
                        (filter.getKey() != null && lower.contains(filter.getKey().toLowerCase()))
                        || (filter.getTitle() != null && lower.contains(filter.getTitle().toLowerCase()))
                    ){
                        return filter;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns false only when key and title both exist, differ, and the URL contains the title
     * exactly; this check is case-sensitive, unlike findFilter. On false, intercept sends the
     * request unsigned and without Cookie. Any null, or a key equal to the title, gives true,
     * which means signing.
     */
    public final boolean isPassThrough(ActionItem filter, String url){
        return filter == null
                || url == null
                || filter.getKey() == null
                || filter.getTitle() == null
                || TextUtils.equals(filter.getKey(), filter.getTitle())
                || !url.contains(filter.getTitle());
    }

    public final String nullToEmpty(String str){
        return str == null ? "" : str;
    }

    /**
     * Decodes %2F to / before the first ? or %3F; if an encoded %3F comes before the literal ?, it
     * becomes the real query start. E.g. h/a%2Fb%3Fc=1?d=2 becomes h/a/b%3Fc=1?d=2, then ? turns
     * into & and %3F into ?, giving h/a/b?c=1&d=2. Only uppercase escapes are matched, and a match
     * at index 0 counts as absent.
     */
    public final String fixEncodedUrl(String url){
        int q = url.indexOf('?');
        int q2 = url.indexOf("%3F");
        int b = url.indexOf("%2F");
        int q_index = q > 0 && q2 > 0 ? Math.min(q, q2) : q > 0 ? q : q2;
        while (b > 0 && b < q_index){
            url = url.replaceFirst("%2F", "/");
            b = url.indexOf("%2F");
        }
        if(q2 > 0 && (q < 0 || q2 < q)){
            url = url.replaceFirst("\\?", "&");
            url = url.replaceFirst("%3F", "?");
        }
        return url;
    }

    /**
     * Returns the response untouched unless the token (an asset file name) is set, the call
     * succeeded, the asset's MD5 is available, and X-Data-Pattern is eddata or quavatro. The body
     * is read with string(), which consumes it, so a new body is attached afterwards.
     */
    public final Response decryptResponse(String token, Request request, Response response) throws IOException {
        if(TextUtils.isEmpty(token) || response == null || !response.isSuccessful()){
            return response;
        }
        String pattern = response.header("X-Data-Pattern", "");
        String md5 = patternCache.get(token);
        if(md5 == null || md5.isEmpty()){
            try {
                md5 = Md5Utils.md5Stream(AppContext.getContext().getAssets().open(token));
            } catch (IOException ignored) {}
            if(!TextUtils.isEmpty(md5)){
                patternCache.put(token, md5);
            }
        }
        if(TextUtils.isEmpty(md5) || !("eddata".equalsIgnoreCase(pattern) || "quavatro".equalsIgnoreCase(pattern))){
            return response;
        }
        String ret = null;
        ResponseBody from = response.body();
        if(from != null){
            ret = from.string();
        }
        // A body containing { is taken as plain JSON and is only trimmed.
        if(ret != null && !ret.contains("{")){
            String start_key = pattern+"_"+md5+"_";
            if("eddata".equalsIgnoreCase(pattern)){
                // The key comes from the sign and t headers of the request sent by intercept; the
                // IV comes from the response's X-Data-Sign and X-Data-T. Each is 16 characters cut
                // from an MD5 string.
                String key = start_key + nullToEmpty(request.header("sign")) + "_" + nullToEmpty(request.header("t"));
                key = Md5Utils.md5String(key).substring(8,24);
                String iv = start_key + nullToEmpty(response.header("X-Data-Sign")) + "_" + nullToEmpty(response.header("X-Data-T"));
                iv = Md5Utils.md5String(iv).substring(10,26);
                ret = AesUtils.decrypt(ret, key, iv);
            }else if("quavatro".equalsIgnoreCase(pattern)){
                // The key uses only response headers, and the IV is the MD5 of the prefix plus
                // that full key string. Both substrings need MD5 strings of at least 32
                // characters.
                String key = start_key + nullToEmpty(response.header("X-Data-Sign")) + "_" + nullToEmpty(response.header("X-Data-T"));
                key = Md5Utils.md5String(key);
                String iv = Md5Utils.md5String(start_key + key);
                ret = AesUtils.decrypt(ret,
                        key.substring(14,30),
                        iv.substring(16,32)
                );
            }
        }
        // Keeps the original content type; a null body text becomes empty.
        return response.newBuilder()
                .body(ResponseBody.create(from.contentType(), ret == null ? "" : ret.trim()))
                .build();
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request source = chain.request();
        // This normalized URL is the one sent, even when no filter matches.
        String url = fixEncodedUrl(source.url().toString());
        Request.Builder request = chain.request().newBuilder();

        ActionItem filter = findFilter(url);
        if(filter == null){
            return chain.proceed(request.url(url).build());
        }

        boolean pass = false;
        // CDN GETs skip signing: pass stays false, so the Cookie is removed. The replace is
        // case-sensitive and covers every occurrence, while findFilter matched case-insensitively,
        // so a key that differs in case stays in the URL.
        if(
            "GET".equalsIgnoreCase(source.method())
            && url.contains("cdn=true")
            && filter.getTitle() != null
            && !filter.getTitle().isEmpty()
        ){
            url = url.replace(filter.getKey(), filter.getTitle());
        }else {
            pass = isPassThrough(filter, url);
        }

        if(pass){
            // Retries the device id if it was empty when the constructor ran, and stores it for
            // later requests.
            String uuid = headers.get("uuid");
            if(TextUtils.isEmpty(uuid)){
                uuid = getDeviceUuid();
                headers.put("uuid", uuid);
            }
            for (Map.Entry<String, String> header : headers.entrySet()){
                request.addHeader(header.getKey(), header.getValue());
            }
            long t = System.currentTimeMillis() / 1000;
            UserToken token = null;
            // The user token is looked up only for enabled filters; otherwise sesid stays empty.
            if(filter.isEnabled()){
                token = BaseApplication.getInstance().getCoreInitializer().getUserToken();
            }
            String sesid = "";
            if(token != null && token.isValid()){
                sesid = token.getToken();
            }
            // The sign is characters 3 to 15 of the MD5 of sesid&uuid&channel&t. E.g. no session,
            // uuid u1, channel c1 and t 1000 hash "&u1&c1&1000".
            String tiv = sesid+"&"+uuid+"&"+headers.get("channel")+"&"+t;
            String sign = Md5Utils.md5String(tiv).substring(3,16);
            request.addHeader("t", ""+t)
                    .addHeader("sign", ""+sign)
                    .addHeader("sesid", ""+sesid);
            // addHeader appends, so a filter parameter with the same name as an earlier header is
            // sent twice rather than replacing it.
            if(filter.getParams() != null && filter.getParams().size() > 0){
                for (Map.Entry<String, String> header : filter.getParams().entrySet()){
                    request.addHeader(header.getKey(), header.getValue());
                }
            }
        }else {
            request.removeHeader("Cookie");
        }

        Request signed = request.url(url).build();
        Response response = chain.proceed(signed);

        // The signed request is passed so decryptResponse can read the sign and t headers set
        // above; the filter's source names the asset.
        return decryptResponse(filter.getSource(), signed, response);
    }

}
