/*
 * Keeps a file cache of JSON data sets whose keys contain an underscore, refreshes it from a
 * server, and parses entries with Gson. Updates go through checkVersions: it sends the locally
 * stored version of each key, downloads every entry the server reports, writes it through
 * FileCache and records its version in the obb_data_ver preferences. Reads go through JsonLoader,
 * which prefers the cached file and otherwise reads the bundled asset. Files live in an external
 * directory, each named by Md5Utils.md5String of its key.
 */
package obb;

import android.content.Context;
import android.content.SharedPreferences;

import app.api.ApiService;

import app.AppContext;
import app.core.ObjectStore;
import app.platform.StorageDirs;
import app.rx.BaseObserver;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.Md5Utils;

import cn.quavatro.core.bean.ResultModel;

import com.google.gson.Gson;

import io.reactivex.annotations.NonNull;

import io.reactivex.functions.Function;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import log.Logger;

import network.ApiClient;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ObbLoader {
    /**
     * JsonLoader is used here only to reach FileCache.delete, so the String type argument has no
     * effect. A null key returns false.
     */
    public static boolean deleteCache(String key) {
        return new JsonLoader<>(String.class).delete(key);
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        return getObject(key, (Type) clazz);
    }

    public static <T> T getObject(String key, Type type) {
        // Any exception from reading or Gson parsing is printed and becomes null. A key without an
        // underscore also yields null.
        try {
            return new JsonLoader<T>(type).apply(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void updateObb(String baseUrl, boolean async, String... keys) {
        checkVersions(baseUrl, async, keys).subscribe(new BaseObserver());
    }

    public static void updateObb(String baseUrl, String... keys) {
        // Same as the other overload with async set to true.
        checkVersions(baseUrl, true, keys).subscribe(new BaseObserver());
    }

    public static Observable<Integer> checkVersions(String baseUrl, boolean async, String... keys) {
        // The whole key array is emitted once and mapped by VersionChecker, so subscribers receive
        // a single count. With async true the work queues on the one shared single() thread; with
        // false it runs on the io pool.
        return Observable.just(keys)
            .subscribeOn(async ? Schedulers.single() : Schedulers.io())
            .map(new VersionChecker(baseUrl));
    }

    public static <T> Observable<T> loadObservable(String key, Class<T> clazz) {
        return loadObservable(key, (Type) clazz);
    }

    public static <T> Observable<T> loadObservable(String key, Type type) {
        // A key without an underscore makes JsonLoader return null, which RxJava 2's map delivers
        // to the subscriber as an error. Results arrive on the Android main thread.
        return Observable.just(key)
            .subscribeOn(Schedulers.single())
            .map(new JsonLoader<T>(type))
            .observeOn(AndroidSchedulers.mainThread());
    }

    // Asks the server for newer versions of the given keys, downloads them into the
    // file cache and returns how many were updated.
    public static class VersionChecker extends FileCache<String[], Integer> {
        public final String baseUrl;
        /**
         * Sent as the appcode query parameter on every file download.
         */
        public final int appCode;

        public VersionChecker(String baseUrl) {
            this.baseUrl = baseUrl;
            this.appCode = ActivityLauncher.getAppCode(AppContext.getContext(), null);
        }

        @Override
        public Integer apply(@NonNull String[] keys) throws Exception {
            Context context = AppContext.getContext();
            int count = 0;
            SharedPreferences preferences = context.getSharedPreferences("obb_data_ver", Context.MODE_PRIVATE);
            Map<String, Long> versions = new HashMap<>();
            for (String key : keys) {
                // Only keys containing an underscore are queried. A key never stored is sent with
                // version 0, which requests it from the server.
                if (key != null && key.contains("_")) {
                    versions.put(key, preferences.getLong(key, 0L));
                }
            }
            // The call is synchronous, so apply must run off the main thread, as checkVersions
            // arranges. The body is the version map as JSON, for example {"cfg_items":0}.
            Response<ResultModel<Map<String, Long>>> response = ApiClient.createService(ApiService.class)
                    .queryObbVersions(new Gson().toJson(versions)).execute();
            ResultModel<Map<String, Long>> model;
            // An unsuccessful or empty response leaves model null, and apply then returns 0
            // without touching the cache.
            if (response != null && response.isSuccessful()) {
                model = response.body();
            } else {
                model = null;
            }
            // Only code 0 with a non-empty map triggers downloads.
            if (model != null && model.getCode() == 0 && model.getData() != null && model.getData().size() > 0) {
                Iterator<Map.Entry<String, Long>> iterator = model.getData().entrySet().iterator();
                OkHttpClient client = ApiClient.getInstance().getClient();
                SharedPreferences.Editor editor = preferences.edit();
                while (iterator.hasNext()) {
                    Map.Entry<String, Long> entry = iterator.next();
                    String key = entry.getKey();
                    if (key != null && key.contains("_")) {
                        // replaceFirst swaps only the first underscore, treated literally.
                        // Example: baseUrl B, key cfg_items, version 7, appCode 12 gives B +
                        // cfg/obb_data/items?v=7&appcode=12.
                        okhttp3.Response fileResponse = client.newCall(new Request.Builder()
                                .url(baseUrl + key.replaceFirst("_", "/obb_data/") + "?v=" + entry.getValue()
                                + "&appcode=" + appCode).build()).execute();
                        // The version is stored only after the body is written, so a failed key
                        // keeps its old version and is requested again next time.
                        if (fileResponse != null && fileResponse.isSuccessful()
                                && write(key, fileResponse.body().string())) {
                            editor.putLong(key, entry.getValue());
                            count++;
                        } else if (fileResponse != null) {
                            fileResponse.close();
                        }
                    }
                }
                // Commits synchronously, and only when at least one file was written.
                if (count > 0) {
                    editor.commit();
                }
            }
            return count;
        }
    }

    // Parses the cached JSON for a key, falling back to the bundled asset.
    public static class JsonLoader<T> extends FileCache<String, T> {
        public final Type type;

        public JsonLoader(@NonNull Type type) {
            this.type = type;
        }

        @Override
        public T apply(@NonNull String key) throws Exception {
            if (key != null && key.contains("_")) {
                String cached = read(key);
                // A missing or empty cache file falls back to the asset obb/<key>.json.
                String json = cached == null || cached.isEmpty()
                        ? AppUtils.readAssetText("obb/" + key + ".json") : cached;
                return new Gson().fromJson(json, type);
            }
            return null;
        }
    }

    public abstract static class FileCache<T, R> implements Function<T, R> {
        /**
         * Resolved on the first getFile call and reused afterwards.
         */
        public File dir;

        public boolean delete(String key) {
            if (key != null) {
                return getFile(key).delete();
            }
            return false;
        }

        public String read(String key) {
            File file = getFile(key);
            // A key with no cached file gives null, which JsonLoader treats as a cue to use the
            // asset.
            if (!file.exists()) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            FileReader fileReader = null;
            BufferedReader reader = null;
            try {
                fileReader = new FileReader(file);
                reader = new BufferedReader(fileReader);
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are trimmed and joined without separators, so "  {\"a\":1}\n" becomes
                    // {"a":1}. Line breaks inside JSON string values are lost.
                    builder.append(line.trim());
                }
            } catch (Exception e) {
                // The unreadable file is removed, so the next load falls back to the asset.
                file.delete();
                Logger.error("JOD加载失败:" + e.getMessage());
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return builder.toString();
        }

        public final File getFile(String key) {
            if (this.dir == null) {
                this.dir = ObjectStore.getByType(StorageDirs.class).getExternalFilesDir(AppContext.getContext(), "eobb");
            }
            return new File(this.dir, Md5Utils.md5String(key));
        }

        public boolean write(String key, String content) {
            File file = getFile(key);
            Writer writer = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileWriter replaces any existing content rather than appending.
                writer = new FileWriter(file);
                writer.write(content);
                writer.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // Deleting the partial file keeps read from returning truncated JSON.
                if (file.exists()) {
                    file.delete();
                }
                return false;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}
