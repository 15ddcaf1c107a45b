package data.loader;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.loader.PagedDataLoader;
import cn.quavatro.core.bean.ResultItemsModel;

import java.util.Map;

import app.api.ApiService;
import network.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public abstract class DataItemsLoader extends PagedDataLoader {
    public LoadCallback observer;

    public static final String EXECUTE_URL = "dataloader://execute";
    public static final String ITEM_URL = "dataloader://item";


    public final ResultItemsModel fetchItems(boolean refresh, String path, Map args, int psize, String caller, boolean total, int order, String data) throws Exception {
        // The path handed to queryItems is the method name parsed in fetchPage, not the full URL.
        return this.queryItems(refresh, path, args, psize, caller, total, order);
    }

    public abstract ResultItemsModel queryItems(boolean refresh,String path,  Map<String, String> args, int psize, String caller, boolean total, int order);

    @Override
    public void fetchPage(boolean refresh, String path, int psize, String caller, boolean total, int order, String lastData) {
        if(this.observer != null) {
            this.observer.reset();
        }
        this.observer = new LoadCallback(this, refresh, path, psize, caller, total, order, lastData);
        if(TextUtils.isEmpty(path) || path.startsWith(EXECUTE_URL)) {
            final Map args = new ArrayMap();
            String method = "";
            if(!TextUtils.isEmpty(path)) {
                String[] queryPairs;
                int i = path.indexOf("/", EXECUTE_URL.length());
                int j = path.indexOf("?", EXECUTE_URL.length());
                if(i >=0 && (j < 0 || i <= j)) {
                    method = i+1 >= 0 && j >= 0 ? path.substring(i+1, j) : path.substring(i+1);
                }
                if(j > 0) {
                    queryPairs = path.substring(j+1).split("&");
                    for(String str : queryPairs) {
                        if(!TextUtils.isEmpty(str)) {
                            // Pairs without "=" or with an empty name are skipped, and text after
                            // a second "=" is dropped, so a=b=c stores a=b.
                            String[] kv = str.split("=");
                            if(kv.length > 1 && !kv[0].isEmpty()) {
                                args.put(kv[0], kv[1]);
                            }
                        }
                    }
                }
            }
            String actionKey = method;
            Observable.just(path == null ? "" : path).subscribeOn(Schedulers.io())
                .map(data -> this.fetchItems(refresh, actionKey, args, psize, caller, total, order, data))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        }
        else if(path.startsWith("http")) {
            ApiClient.createService(ApiService.class).getItemsByUrl(path, psize, caller, total, order, lastData)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
        else {
            ApiClient.createService(ApiService.class).getItems(path, psize, caller, total, order, lastData, System.currentTimeMillis())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }

    @Override
    public void detachListener() {
        if(this.observer != null) {
            this.observer.reset();
        }
        this.observer = null;
        super.detachListener();
    }

}
