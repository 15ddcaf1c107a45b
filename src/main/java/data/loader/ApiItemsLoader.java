/*
 * Loads a page of items through the getItems API call off the main thread and hands the result to
 * a LoadCallback on the main thread. Only the newest callback is kept: each fetch resets the
 * previous one before replacing it, and detachListener resets it and clears it.
 */
package data.loader;

import app.loader.DataLoaderListener;
import app.loader.PagedDataLoader;

import app.api.ApiService;
import network.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ApiItemsLoader extends PagedDataLoader {
    public LoadCallback observer;

    public ApiItemsLoader() {
        this(null);
    }

    public ApiItemsLoader(DataLoaderListener listener) {
        super(listener);
    }

    @Override
    public void fetchPage(boolean refresh, String path, int psize, String caller, boolean total, int order, String lastData) {
        if(this.observer != null) {
            this.observer.reset();
        }
        this.observer = new LoadCallback(this, refresh, path, psize, caller, total, order, lastData);
        // The last argument is the current time in milliseconds, sent with every request.
        ApiClient.createService(ApiService.class).getItems(path, psize, caller, total, order, lastData, System.currentTimeMillis())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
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
