/*
 * Loads typed configuration objects by category and type, looking first in a serializable cache
 * over a directory store and falling back to JSON assets. refreshConfigs runs VersionSyncTask on
 * an IO thread: it sends the locally recorded version of each config, downloads each one the
 * server lists, parses it with Gson and saves it under the key loadWithDefault reads, recording
 * the new version in shared preferences. Those keys are "config_", the category, "_" and the name
 * from getTypeName. Other methods read and write the same cache for arbitrary keys, directly or on
 * the background executor.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;

import com.google.gson.Gson;

import log.Logger;

import io.reactivex.schedulers.Schedulers;

import network.ApiClient;

import app.rx.BaseObserver;

import io.reactivex.functions.Function;

import app.AppContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Response;

import app.platform.StorageDirs;

import app.util.AppUtils;

import functional.NamedConsumer;

import app.api.ApiService;

import cache2.DirectoryStore;
import cache2.LruSerializableCache;

import io.reactivex.Observable;

/**
 * 配置的管理器，从接口上更新配置，使用本地缓存。
 */
public class ConfigManager {

    /**
     * 版本比较同步器，比较每一个本读参数值，服务器最新的参数值，对待更新的数据，进行获取服务器数据，并更新本地。
     */
    public static class VersionSyncTask implements Function<Class[], Integer> {

        /*版本参数*/
        public final static String PREFS_NAME                   = "config_param";
        /**
         * Only the first three successful saves in a run pass true as the last argument of
         * cache.save; later ones pass false.
         */
        private final static int    MIN_UPDATE_CACHE_INTERVAL_NUM = 3;

        public final String configType;

        public VersionSyncTask(String configType) {
            // A null or empty category becomes "common", matching loadWithDefault.
            this.configType = TextUtils.isEmpty(configType) ? "common" : configType;
        }

        /**
         * Returns how many configs were saved in this run; 0 for empty input, a failed version
         * request, a non-zero result code or empty response data.
         */
        @Override
        public Integer apply(Class[] configs) {
            if (configs == null || configs.length < 1) {
                return 0;
            }

            SharedPreferences preferences = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Gson gson = new Gson();

            Map<String, String> versions = new HashMap<>();
            Map<String, Class<? extends Serializable>> configMap = new HashMap<>();
            for (Class<? extends Serializable> type : configs) {
                if (type == null) {
                    continue;
                }
                String configKey = getInstance().getTypeName(type);
                // A version never stored is sent as "0", e.g. a first run for UserConfig sends
                // {"user":"0"}.
                versions.put(configKey, preferences.getString(configKey + "_ver", "0"));
                configMap.put(configKey, type);
            }

            ResultModel<Map<String, String>> result = null;
            ApiService service = ApiClient.createService(ApiService.class);
            try {
                Response<ResultModel<Map<String, String>>> response = service.checkVersions(configType, gson.toJson(versions)).execute();
                if (response != null && response.isSuccessful()) {
                    result = response.body();
                }
            } catch (Exception e) {
                Logger.error("检测配置版本请求出错!", e);
            }

            if (result == null) {
                return 0;
            }
            // The response data maps config names to versions, and each listed name is then
            // fetched with its version.
            if (result.getCode() != 0 || result.getData() == null || result.getData().size() <= 0) {
                return 0;
            }

            int updateNum = 0;
            SharedPreferences.Editor editor = preferences.edit();
            // Names absent from the request, or empty, are skipped. Any failure on one entry
            // (request, non-zero code, empty body, bad JSON, failed save) skips only that entry
            // and leaves its stored version unchanged, so the next check sends the old version
            // again.
            for (Iterator<Map.Entry<String, String>> iterator = result.getData().entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                String name = entry.getKey();
                Class<? extends Serializable> config = configMap.get(name);
                if (TextUtils.isEmpty(name) || config == null) {
                    continue;
                }
                Response<ResultModel<String>> json = null;
                try {
                    json = service.getConfig(configType, name, entry.getValue()).execute();
                } catch (Exception e) {
                    Logger.error("获取配置请求出错!", name, entry.getValue(), e);
                }
                if (json == null || !json.isSuccessful()) {
                    continue;
                }
                ResultModel<String> sourceResult = json.body();
                if (sourceResult == null || sourceResult.getCode() != 0 || TextUtils.isEmpty(sourceResult.getData())) {
                    continue;
                }

                Serializable obj = null;
                try {
                    obj = gson.fromJson(sourceResult.getData(), config);
                } catch (Exception e) {
                    Logger.error("配置数据解析失败", name, config.getSimpleName(), e);
                }
                if (obj == null) {
                    continue;
                }
                // Same key shape as loadWithDefault, e.g. "config_common_user", saved with ttl 0L.
                boolean saveResult = getInstance().cache.save(
                        "config_" + configType + "_" + name, obj, 0L,
                        updateNum < MIN_UPDATE_CACHE_INTERVAL_NUM);
                if (saveResult) {
                    // The version is recorded only after its save succeeded.
                    editor.putString(name + "_ver", entry.getValue());
                    ++updateNum;
                }
            }
            // All new versions are committed together at the end, and only when at least one save
            // succeeded.
            if (updateNum > 0) {
                editor.commit();
            }
            return updateNum;
        }

    }

    public static ConfigManager instance = null;

    public final LruSerializableCache cache;

    /**
     * 释放管理器
     */
    public static void release() {
        // Clears the cache and drops the instance; the next getInstance builds a new cache over
        // the same directory.
        if (instance != null) {
            instance.cache.clear();
            instance = null;
        }
    }

    public ConfigManager() {
        // The directory comes from the StorageDirs object held in ObjectStore, which is created
        // there on first use.
        DirectoryStore diskCache = new DirectoryStore(
                ObjectStore.getByType(StorageDirs.class)
                        .getFilesDir(AppContext.getContext(), "config"));
        cache = new LruSerializableCache(5, diskCache);
    }

    /** 获取实例 */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public <T extends Serializable> T load(String configType, Class<T> type) {
        return loadWithDefault(configType, type, null);
    }

    /**
     * 获取配置，先读缓存，读取不到时从本地安装包中读取
     *
     * @param configType 配置文件类别
     * @param type       对应的配置文件类型
     * @param defObject  当读取不到时的默认值
     * @return 获取到的对象数据
     */
    public <T extends Serializable> T loadWithDefault(String configType, Class<T> type, T defObject) {
        if (TextUtils.isEmpty(configType)) {
            configType = "common";
        }
        // Example: type UserConfigBean in category "common" gives name "user", cache key
        // "config_common_user" and asset path "config/common/user.json".
        String configName = getTypeName(type);
        //先从缓存读取
        String cacheKey = "config_" + configType + "_" + configName;
        T object = getCachedOr(cacheKey, null);
        if (object == null) {
            //读取失败，从本地包读取
            String json = null;
            // Any failure reading the asset is ignored and ends in defObject.
            try {
                json = AppUtils.readAssetText("config/" + configType + "/" + configName + ".json");
            } catch (Throwable e) {
            }
            // Only the asset read is guarded, so malformed asset JSON makes fromJson throw out of
            // this method.
            if (!TextUtils.isEmpty(json)) {
                // The asset result is not written to the cache, so each cache miss parses the
                // asset again. The app's own host that a bundled config names follows host.server, as the code's do.
                object = new Gson().fromJson(json.replace(app.feeds.AppUrls.BUILT_IN_APP_HOST, app.feeds.AppUrls.APP_HOST), type);
            }
        }
        return object == null ? defObject : object;
    }

    public boolean hasCached(String key) {
        return cache.contains(key);
    }

    public <T extends Serializable> T getCached(String key) {
        return getCachedOr(key, null);
    }

    public <T extends Serializable> T getCachedOr(String key, T defValue) {
        return cache.get(key, defValue);
    }

    /**
     * The callback runs on the background executor thread, not the main thread, after any tasks
     * queued before it.
     */
    public <T extends Serializable> void getCachedAsync(String key, T defValue, NamedConsumer<T> callback) {
        AppExecutors.getInstance().runBackground(() -> notifyCallback(callback, key, defValue));
    }

    public final String getTypeName(Class type) {
        // Lowercases the simple name and deletes every "config" and "bean" substring, e.g.
        // "UserConfigBean" becomes "user"; the package is ignored, so types sharing a simple name
        // share a config name.
        return type.getSimpleName().toLowerCase().replace("config", "").replace("bean", "");
    }

    public final void notifyCallback(NamedConsumer callback, String key, Serializable defValue) {
        if (callback != null) {
            callback.accept(cache.get(key, defValue));
        }
    }

    public final void writeCache(String key, Serializable value, Serializable defValue, long ttl) {
        // A null value is replaced by defValue, which lets saveAsyncWithExpiry fall back to the
        // original object when the copy came back null.
        cache.put(key, value != null ? value : defValue, ttl);
    }

    /**
     * 更新所有传入的配置文件内容。
     *
     * @param configType 配置文件类别
     * @param configs    传入需要更新的配置数据
     */
    public void refreshConfigs(String configType, Class... configs) {
        // Returns at once; the count from VersionSyncTask is delivered to a BaseObserver.
        Observable.just(configs)
                .subscribeOn(Schedulers.io())
                .map(new VersionSyncTask(configType))
                .subscribe(new BaseObserver());
    }

    public void save(String key, Serializable data) {
        saveWithExpiry(key, data, 0L);
    }

    public void saveWithExpiry(String key, Serializable data, long ttl) {
        // Stores what AppUtils.deepCopy returns instead of the caller's object, falling back to
        // the original when that is null.
        Serializable newData = AppUtils.deepCopy(data);
        if (newData == null) {
            newData = data;
        }
        cache.put(key, newData, ttl);
    }

    public void saveAsync(String key, Serializable data) {
        saveAsyncWithExpiry(key, data, 0L);
    }

    public void saveAsyncWithExpiry(String key, Serializable data, long ttl) {
        // The copy is made on the calling thread before the write is queued; queued writes then
        // apply on the single background thread in submission order.
        Serializable newData = AppUtils.deepCopy(data);
        AppExecutors.getInstance().runBackground(() -> writeCache(key, newData, data, ttl));
    }
}
