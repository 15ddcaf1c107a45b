/*
 * Keeps one shared registry of DownloadListener lists keyed by string, reached through the lazily
 * built static instance. The public add, remove and forEach methods hand their work to
 * AppExecutors.runOnMain, which then calls the final register, removeForKey and dispatch methods
 * that touch the HashMap directly. destroy() empties the map and drops the instance, so the next
 * getInstance() starts with no listeners.
 */
package download;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.AppExecutors;
import functional.NamedConsumer;

public class DownloadManager {
     public static DownloadManager instance = null;

     public static void destroy() {
          if (instance != null) {
               instance.clearListeners();
               instance = null;
          }
     }

     public static DownloadManager getInstance() {
          if (instance == null) {
               instance = new DownloadManager();
          }
          return instance;
     }

     /**
      * Each key maps to its listeners in registration order; the list is created on the first
      * registration for that key.
      */
     public final Map<String, ArrayList<DownloadListener>> listenersByKey = new HashMap<>();

     public void addListener(final String key, final DownloadListener listener) {
          AppExecutors.getInstance().runOnMain(() ->
               registerListener(key, listener));
     }

     public void clearListeners() {
          listenersByKey.clear();
     }

     public void forEachListener(final String key, final NamedConsumer<DownloadListener> block) {
          AppExecutors.getInstance().runOnMain(() ->
               dispatchToListeners(key, block));
     }

     /**
      * Empty or null keys are ignored, and a listener already in the list (by equals) is not added
      * twice.
      */
     public final void registerListener(String key, final DownloadListener listener) {
          if (TextUtils.isEmpty(key)) {
               return;
          }
          ArrayList<DownloadListener> tasks = listenersByKey.get(key);
          if (tasks == null) {
               tasks = new ArrayList<>();
               tasks.add(listener);
               listenersByKey.put(key, tasks);
          } else {
               if (!tasks.contains(listener)) {
                    tasks.add(listener);
               }
          }
     }

     /**
      * An unknown key or a null block does nothing and null entries are skipped. An exception from
      * one listener ends the loop, so later listeners for that key are not called.
      */
     public final void dispatchToListeners(String key, NamedConsumer<DownloadListener> block) {
          ArrayList<DownloadListener> tasks = listenersByKey.get(key);
          if (block != null && tasks != null) {
               try {
                    for (DownloadListener listener : tasks) {
                        if (listener != null) {
                            block.accept(listener);
                        }
                    }
               } catch (Exception ex) {
                    // リスナー側の例外は無視する.
               }
          }
     }

     public final void removeListenersForKey(String key) {
          if (TextUtils.isEmpty(key)) {
               return;
          }
          listenersByKey.remove(key);
     }

     public void removeListeners(final String key) {
          AppExecutors.getInstance().runOnMain(() ->
               removeListenersForKey(key));
     }
}
