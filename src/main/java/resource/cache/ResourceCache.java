package resource.cache;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import app.AppContext;
import app.core.ObjectStore;
import app.media.Localizer;
import app.media.MediaUtils;
import app.platform.StorageDirs;
import app.util.IoUtils;
import app.util.Md5Utils;

import log.Logger;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Function;

import network.ApiClient;

import java.io.File;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public abstract class ResourceCache<T> {
     /**
      * Local files are named by hashFileName(url), so each address maps to one file here and a
      * file left by an earlier run is reused without downloading.
      */
     public final File cacheDir;
     /**
      * Stays null unless a subclass overrides createMemoryCache; with null, getCached always
      * returns null and nothing is kept in memory, so every call falls through to the file layer.
      */
     public final LruCache<String, T> memoryCache;
     public final String cacheType;

     /**
      * The default type "raw" picks the storage subdirectory and is also the type passed to
      * Localizer in appendParams.
      */
     public ResourceCache() {
          this("raw");
     }

     // 批量加载，弱引用持有缓存实例
     public static class BatchMapper<T> implements Function<String[], List<T>> {

          /**
           * Only a weak reference is held, so a pending IO-thread pipeline does not keep the cache
           * alive.
           */
          public final WeakReference<ResourceCache<T>> cacheRef;

          public BatchMapper(ResourceCache<T> cache) {
               this.cacheRef = new WeakReference<>(cache);
          }

          @Override
          public List<T> apply(@NonNull String[] mediaUrls) {
               // Returns an empty list if the input is empty or the cache was collected; otherwise
               // one entry per address in input order, with null for each address that could not
               // be loaded.
               List<T> outputDate = new ArrayList<>();
               ResourceCache<T> cache = cacheRef.get();
               if (null != mediaUrls && mediaUrls.length > 0 && cache != null) {
                    for (String url : mediaUrls) {
                         T localFile = cache.getResource(url);
                         outputDate.add(localFile);
                    }
               }
               return outputDate;
          }
     }

     public static class SingleMapper<T> implements Function<String, T> {

          public final WeakReference<ResourceCache<T>> cacheRef;

          public SingleMapper(ResourceCache<T> cache) {
               this.cacheRef = new WeakReference<>(cache);
          }

          @Override
          public T apply(@NonNull String uri) {
               ResourceCache<T> cache = cacheRef.get();
               if (cache != null) {
                    return cache.getResource(uri);
               }
               // 缓存实例已被回收
               return null;
          }
     }

     public ResourceCache(@NonNull String type) {
          this.cacheType = type;
          this.cacheDir = ObjectStore.getByType(StorageDirs.class).getExternalFilesDir(AppContext.getContext(),"resource", type);
          // createMemoryCache runs while this constructor executes, before subclass field
          // initializers, so an override must not depend on subclass fields.
          this.memoryCache = this.createMemoryCache();
     }

     /**
      * Read-only path through updateCache: the cached value after postProcess, or null when
      * absent, rejected or memory caching is off.
      */
     public T getCached(String url, T orgValue) {
          return updateCache(url, orgValue, true);
     }

     public void clearMemory() {
          if (null != memoryCache) {
               this.memoryCache.evictAll();
          }
     }

     /**
      * Unlike getResource, only memory and an already existing local file are consulted; nothing
      * is copied or downloaded.
      */
     public T getFromDisk(@NonNull String url) {
          if (url == null || url.isEmpty()) {
               return null;
          }
          T file = null;
          // Interning makes equal address strings share one monitor, so two threads asking for the
          // same address cannot decode or fetch it twice at once.
          synchronized (url.intern()) {
               // 从内存取
               T decodeData = this.getCached(url, null);
               if (decodeData == null) {
                    // 从本地缓存查找
                    File localFile = new File(cacheDir, hashFileName(url));
                    if (localFile.exists()) {
                         // 解析
                         file = decode(localFile);
                    }
                    if (file != null) {
                         // 更新内存数据
                         this.updateCache(url, file, false);
                    }
               } else {
                    file = decodeData;
               }
          }
          return file;
     }


     /**
      * 从资源获取解码后的媒体对象
      */
     public T getResource(@NonNull String url) {
          if (url == null || url.isEmpty()) {
               return null;
          }
          T file = null;
          // Same per-address lock as getFromDisk, so a concurrent fetch of one address waits and
          // then finds the first thread's result in memory.
          synchronized (url.intern()) {
               //  从内存取
               file = this.getCached(url, null);
               if (file == null) {
                    // 从网络或文件资源取得
                    file = this.fetchResource(url);
                    if (file != null) {
                         // 更新内存数据
                         this.updateCache(url, file, false);
                    }
               }
          }
          return file;
     }

     /**
      * postProcess 为 true 时读取内存缓存，否则写入或移除内存缓存
      */
     public T updateCache(@NonNull String url, T newStoreData, boolean postProcess) {
          // Null or empty addresses, or no memory cache, give null for both read and write modes.
          if (null == memoryCache || url == null || url.isEmpty()) {
               return null;
          }

          if (postProcess) {
               T file = memoryCache.get(url);
               if (null != file) {
                    file = this.postProcess(file);
                    if (file != null) {
                         return file;
                    }
                    // postProcess returning null marks the entry unusable, so it is evicted and
                    // the caller's newStoreData (null from getCached) is returned, forcing a
                    // reload.
                    memoryCache.remove(url);
               }
          } else {
               if (null == newStoreData) {
                    memoryCache.remove(url);
               } else {
                    memoryCache.put(url, newStoreData);
               }
          }

          // In write mode the stored value is echoed back; in read mode this is reached only on a
          // miss or a rejected entry.
          return newStoreData;
     }

     public String hashFileName(String url) {
          // 以地址的MD5作为本地文件名
          return Md5Utils.md5String(url);
     }

     public T fetchResource(@NonNull String url) {
          // 本地查找，组装本地文件路径
          File localFile = new File(cacheDir, hashFileName(url));
          // An existing hashed file wins over every branch below, so a cached download is decoded
          // without touching the network.
          if (!localFile.exists()) {
               // The scheme check ignores case, but replace() strips only the exact lowercase
               // prefix, so the remaining text is the asset path opened from the APK.
               if (url.toLowerCase().startsWith("asset://android_asset/")) {
                    // 可复制直接关联资源文件
                    try {
                         if (!IoUtils.writeStreamToFile(localFile, AppContext.getContext().getAssets().open(url.replace("asset://android_asset/", "")))) {
                              localFile = null;
                         }
                    } catch (Exception e) {
                         localFile = null;
                    }
               } else if (url.startsWith("file://")) {
                    try {
                         localFile = new File(new URI(url));
                    } catch (Exception e) {
                         localFile = null;
                    }
               } else if (url.contains("://") && !url.toLowerCase().startsWith("http") && !url.startsWith(":")) {
                    // 可复制直接关联资源文件
                    if (!IoUtils.copyUriToFile(AppContext.getContext(), localFile, Uri.parse(url))) {
                         localFile = null;
                    }
               } else {
                    // 从网络下载找到的资源文件
                    try {
                         // Bare paths such as "img/a.png" also land here; downloadFile turns them
                         // into a full address through appendParams. An interrupted download
                         // yields null without decoding.
                         localFile = downloadFile(url, null, localFile);
                    } catch (InterruptedIOException e) {
                         return null;
                    }
               }
          }
          if (null != localFile && localFile.exists()) {
               return decode(localFile);
          }
          return null;
     }

     /**
      * Called only with a file that existed when checked; a null result means the file could not
      * be decoded and nothing is cached.
      */
     public abstract T decode(@NonNull File data);

     /**
      * subscribeOn moves both the just() emission and the map, and so the blocking getResource,
      * onto the IO pool.
      */
     public Observable<T> getResourceAsync(String fileUrl) {
          Observable<String> scriptUrlHeader = Observable.just(fileUrl);
          // 在IO线程中获取资源
          return scriptUrlHeader.subscribeOn(Schedulers.io())
               .map(new ResourceCache.SingleMapper<>(this));
     }

     public Observable<List<T>> getResourcesAsync(String... urls) {
          Observable<String[]> scriptUrlHeader = Observable.just(urls);
          // 在IO线程中批量获取资源
          return scriptUrlHeader.subscribeOn(Schedulers.io())
               .map(new ResourceCache.BatchMapper<>(this));
     }

     /**
      * Translates the address through Localizer for this cache's type first, then appends extend:
      * "a/b?x=1" with "v=2" becomes "a/b?x=1&v=2", and "a/b" becomes "a/b?v=2", assuming the
      * translation keeps the text.
      */
     public String appendParams(@NonNull String url, String extend) {
          url = Localizer.translate(url, cacheType);
          if (TextUtils.isEmpty(url) || TextUtils.isEmpty(extend)) {
               return url;
          }
          return url + (url.contains("?") ? "&" : "?") + extend;
     }

     public LruCache<String, T> createMemoryCache() {
          return null;
     }

     public File downloadFile(@NonNull String url, String extend, @NonNull File outFile) throws InterruptedIOException {
          // Addresses already starting with http, in any case, are used as given and extend is
          // ignored.
          String finalUrl = url.toLowerCase().startsWith("http") ? url : appendParams(url, extend);
          if (TextUtils.isEmpty(finalUrl) || !finalUrl.toLowerCase().startsWith("http")) {
               return null;
          }
          // Downloading into a sibling ".tmp" file keeps a partial download from ever appearing
          // under the final hashed name that fetchResource checks.
          File tmpFile = new File(outFile.getParent(), outFile.getName() + ".tmp");
          if (tmpFile.exists()) {
               tmpFile.delete();
          }
          // 从网络下载文件对象
          File result = null;
          try {
               result = ApiClient.getInstance().downloadFile(finalUrl, tmpFile, null);
          } catch (Exception e) {
               // Interruption is rethrown so fetchResource can stop quietly; every other failure
               // is logged and reported as null.
               if (e instanceof InterruptedIOException) {
                    throw (InterruptedIOException) e;
               }
               Logger.error("资源下载失败", finalUrl, url, e.getLocalizedMessage());
               return null;
          }
          if (null == result) {
               Logger.error("资源下载失败", finalUrl, url);
               return null;
          }

          // Any old target is removed before it is replaced by extraction or rename.
          if (outFile.exists()) {
               outFile.delete();
          }
          // ZIP 文件头，解压出对应条目
          if (MediaUtils.matchesFileHeader(result, "504B0304")) {
               // The entry to extract is chosen from the original address, not the final one; on
               // failure no partial target is left and null is returned.
               if (!MediaUtils.extractEntry(result, url, outFile)) {
                    if (outFile.exists()) {
                         outFile.delete();
                    }
                    outFile = null;
               }
               result.delete();
          } else if (!result.renameTo(outFile)) {
               // If renaming fails the temporary file itself is returned and decoded, so the
               // hashed name stays absent and the next call downloads again.
               outFile = result;
          }
          return outFile;
     }

     /**
      * Hook applied to each memory hit; returning null evicts the entry.
      */
     public T postProcess(@NonNull T file) {
          return file;
     }


}
