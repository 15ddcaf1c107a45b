/*
 * Keeps page state maps in a process-wide LRU cache of ten in-memory entries, backed by a
 * directory store in the external cache folder "state". It hands them back to StatefulComponent
 * objects either directly or through an RxJava chain that loads on a single background thread and
 * delivers on the main thread. getInstance creates the static instance lazily and clearInstance
 * drops it, so later calls rebuild it. Async results reach the component only through
 * RestoreObserver.
 */
package statesave;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.AppContext;
import cache.SerializableCache;
import cache2.DirectoryStore;
import cache2.LruSerializableCache;
import app.core.ObjectStore;
import app.platform.StorageDirs;
import app.rx.WeakRefObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.annotations.NonNull;

import io.reactivex.functions.Function;

import java.io.Serializable;
import java.util.HashMap;

import io.reactivex.Observable;

public class StateCache extends LruSerializableCache {
    public static StateCache instance;

    public StateCache(int memorySize,SerializableCache cache) {
        super(memorySize,cache);
    }

    public static void reset(){
        // The disk layer is re-enabled before the instance is cleared; getInstance creates an
        // instance here if none exists.
        getInstance().getCache().setEnabled(true);
        clearInstance();
    }

    public static StateCache getInstance() {
        if (instance == null) {
            instance = new StateCache(10,
                    new DirectoryStore(ObjectStore.getByType(StorageDirs.class).getExternalCacheDir(AppContext.getContext(), "state")));
        }
        return instance;
    }

    // 异步加载注册状态
    public static Observable<HashMap<String,Serializable>> loadAsync(String key){
        // RxJava 2 rejects a null from map, so a missing or non-HashMap entry arrives as an error
        // rather than an item. RestoreObserver turns that error into onStateMissing.
        return Observable.just(key)
                .subscribeOn(Schedulers.single())
                .map(new  StateLoader())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static void restoreAsync(String key,Bundle bundle,StatefulComponent component){
        loadAsync(key).subscribe(new RestoreObserver(component,bundle));
    }

    public static void clearInstance() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    public HashMap<String,Serializable> loadState(String key){
        Object  value = this.getRaw(key);
        // Anything stored under key that is not a HashMap is treated as absent, and null is
        // returned.
        HashMap<String,Serializable> existed = value!=null && value instanceof HashMap ? (HashMap<String,Serializable>)value: null;
        return existed!=null?existed:null;
    }

    public HashMap<String,Serializable> getStateMap(String key){
        Object map = this.get(key);
        return map!=null && map instanceof HashMap?(HashMap<String,Serializable>) map:null;
    }


    public void saveStateMap(String key, HashMap<String, Serializable> stateMap) {
        this.putWithExpiry(key,stateMap,7*24*3600);//一周有效
    }

    public static class RestoreObserver extends WeakRefObserver<StatefulComponent,HashMap<String,Serializable>>{
        public Bundle bundle;
        public RestoreObserver(StatefulComponent ref, Bundle bundle) {
            super(ref, true);
            this.bundle = bundle;
        }

        @Override
        public void onReferenceError(@NonNull StatefulComponent ref, Throwable e) {
            // Only an Activity that isn't finishing or a Fragment that isn't detached is notified;
            // any other component type gets no callback.
            if ((ref instanceof Activity && !((Activity) ref).isFinishing()) ||
                    (ref instanceof Fragment) && !((Fragment) ref).isDetached()){
                ref.onStateMissing();
            }
        }

        @Override
        public void onReferenceNext(@NonNull StatefulComponent ref, HashMap<String, Serializable> map) {
            if ((ref instanceof Activity && !((Activity) ref).isFinishing()) ||
                    (ref instanceof Fragment) && !((Fragment) ref).isDetached()){
                boolean restored  = false;
                // An exception from restoreState counts as a failed restore and falls through to
                // onStateMissing.
                try {
                    restored = ref.restoreState(bundle,map);
                } catch (Exception e) {
                }
                if (!restored){
                    ref.onStateMissing();
                }
            }
        }

        @Override
        public void clear() {
            // The bundle is released before the base class clears its own state, so a cleared
            // observer keeps no reference to the saved Bundle.
            bundle = null;
            super.clear();
        }
    }

    // 异步Loader
    public static class StateLoader implements Function<String, HashMap<String,Serializable>> {
        @Override
        public HashMap<String,Serializable> apply(String s) throws Exception {
            return getInstance().getStateMap(s);
        }
    }



}
