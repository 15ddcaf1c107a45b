/*
 * Loads a page of items by running the subclass's queryItems on the io thread and delivering the
 * result to a LoadCallback on the main thread. fetchPage is final, so every subclass follows this
 * path. A new fetch or detachListener resets the previous callback, and only the latest one is
 * kept.
 */
package data.loader;

import app.loader.DataLoaderListener;
import app.loader.PagedDataLoader;
import cn.quavatro.core.bean.ResultItemsModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public abstract class ItemsLoader extends PagedDataLoader {
    public LoadCallback observer;

    public ItemsLoader() {
        this(null);
    }

    public ItemsLoader(DataLoaderListener listener) {
        super(listener);
    }

    public final ResultItemsModel fetchItems(boolean refresh, String path, int psize, String caller, boolean total, int order, String data) throws Exception {
        return this.queryItems(refresh, path, psize, caller, total, order);
    }

    public abstract ResultItemsModel queryItems(boolean refresh, String path, int psize, String caller, boolean total, int order);

    @Override
    public final void fetchPage(boolean refresh, String path, int psize, String caller, boolean total, int order, String lastData) {
        if(this.observer != null) {
            this.observer.reset();
        }
        this.observer = new LoadCallback(this, refresh, path, psize, caller, total, order, lastData);
        // path must be non-null, because RxJava 2's just rejects null. The emitted value goes to
        // fetchItems, but queryItems receives the captured path.
        Observable.just(path).subscribeOn(Schedulers.io())
            .map(data -> this.fetchItems(refresh, path, psize, caller, total, order, data))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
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
