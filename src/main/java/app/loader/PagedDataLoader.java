/*
 * Loads a list page by page through the abstract fetchPage, reads and writes a shared list cache
 * keyed by every request argument, and reports outcomes to a DataLoaderListener. startLoad and
 * refresh reset the paging state and bump a generation before calling requestLoad, while loadMore
 * continues from the stored page and base. Cache reads run through AppExecutors on a background
 * thread and hop back to the main thread before handleResult or fetchPage runs. LoadCallback
 * carries a request's arguments and routes its response to handleResult or deliverError, dropping
 * it if the generation has moved on. validate and apply save and restore the paging fields through
 * a StateCallback map.
 */
package app.loader;

import android.widget.Toast;

import androidx.annotation.NonNull;
import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.ResultItemsModel;
import app.AppContext;
import app.core.AppExecutors;
import app.rx.WeakRefObserver;
import statesave.StateCallback;

import java.io.Serializable;
import java.util.HashMap;

public abstract class PagedDataLoader implements StateCallback {
    public DataLoaderListener listener;
    /**
     * Set by requestLoad and cleared by handleResult, deliverError and startLoad. While it is
     * true, requestLoad refuses new calls with a toast.
     */
    public boolean loading;
    /**
     * Next page to request. It starts at 0 and is advanced only by a code 0 result.
     */
    public int page;
    public boolean hasMore;
    public String path;
    public String params;
    /**
     * Taken from result.getBase() on each success and sent with the next request; startLoad resets
     * it to "".
     */
    public String base;
    /**
     * Any positive mode writes successes to the cache, with mode 1 also falling back to the cache
     * on error. requestLoad tries the cache first when passed a value above 10. A mode of 0 or
     * below never writes.
     */
    public int cacheMode;
    public int order;
    // Bumped by startLoad; a LoadCallback from an earlier start is ignored.
    private int generation;

    public PagedDataLoader() {
        // With a null listener every show call is skipped until setListener is called.
        this(null);
    }

    public PagedDataLoader(DataLoaderListener listener){
        this.path = null;
        this.page = 0;
        this.base = "";
        this.cacheMode = 1;
        this.order = 0;
        this.hasMore = true;
        this.params = "";
        this.listener = listener;
        this.loading = false;
    }

    @Override
    public boolean validate(HashMap<String, Serializable> map) {
        map.put("data_loader_page", this.page);
        map.put("data_loader_has", this.hasMore);
        map.put("data_loader_path", this.path);
        map.put("data_loader_order", this.order);
        map.put("data_loader_cache", this.cacheMode);
        map.put("data_loader_base", this.base);
        map.put("data_loader_params", this.params);
        return true;
    }

    @Override
    public void apply(HashMap<String, Serializable> map) throws Exception {
        // Casting to int or boolean unboxes the value, so a missing key throws
        // NullPointerException, which the throws clause passes on to the caller.
        this.page = (int) map.get("data_loader_page");
        this.hasMore = (boolean) map.get("data_loader_has");
        this.path = (String) map.get("data_loader_path");
        this.order = (int) map.get("data_loader_order");
        this.cacheMode = (int) map.get("data_loader_cache");
        this.base = (String) map.get("data_loader_base");
        this.params = (String) map.get("data_loader_params");
    }

    public void requestLoad(String path, boolean ref, int page, String base, boolean update, int cache, int order, String params){
        // loadMore (ref false) after the last page reports empty without loading. A refresh always
        // passes, since startLoad has just set hasMore to true.
        if(!ref && !this.hasMore){
            if(null != this.listener){
                this.listener.showEmpty(path, ref);
            }
            return;
        }
        // This check comes after the hasMore check, so showEmpty can still fire while a load is
        // running.
        if(this.loading) {
            Toast.makeText(AppContext.getContext(), "数据正在加载中,请勿频繁操作!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays true across a cache miss followed by fetchPage, until a result or error is
        // delivered.
        this.loading = true;
        // a cache mode above 10 tries the cache before the network
        if(cache > 10){
            // Looks up the cache off the main thread; loadFromCache posts back to the main thread
            // and falls through to fetchPage on a miss.
            AppExecutors.getInstance().runBackground(() -> loadFromCache(path, page, base, update, order, params, ref));
        }else {
            fetchPage(ref, path, page, base, update, order, params);
        }
    }

    public final void loadFromCache(String path, int page, String base, boolean update, int order, String params, boolean ref) {
        ResultItemsModel cache = null;
        try {
            cache = (ResultItemsModel) BaseApplication.getInstance()
                    .getListCache()
                    .get(buildCacheKey(path, page, base, update, order, params));
        } catch (Exception ignore) {}
        ResultItemsModel finalCache = cache;
        AppExecutors.getInstance().runOnMain(() -> deliverResult(finalCache, path, ref, page, base, update, order, params));
    }

    /**
     * Example: path "feed", page 2, base "", update false, order 0, params "a=1" gives
     * "feed_2__false_0_a=1". Because the update flag is part of the key, the same page loaded with
     * update true and with update false gets two separate entries.
     */
    public final String buildCacheKey(String path, int page, String base, boolean update, int order, String params) {
        return String.format(
                "%s_%d_%s_%b_%d_%s",
                path, page, base, update, order, params
        );
    }

    public DataLoaderListener getListener() {
        return listener;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Called directly from requestLoad on the caller's thread, or on the main thread after a cache
     * miss or a startLoad from there. Implementations report back through handleResult or
     * deliverError.
     */
    public abstract void fetchPage(boolean ref, String path, int page, String base, boolean update, int order, String params);

    /**
     * Runs on the main thread after the cache lookup; a hit is handled exactly like a network
     * response.
     */
    public final void deliverResult(ResultItemsModel cache, String path, boolean ref, int page, String base, boolean update, int order, String params) {
        if(cache != null) {
            handleResult(path, ref, page, base, update, order, params, cache);
        }else{
            fetchPage(ref, path, page, base, update, order, params);
        }
    }

    /**
     * Snapshots the request arguments and the loader's generation at construction. onReferenceNext
     * and onReferenceError receive the loader and forward to it only if the generation is
     * unchanged.
     */
    public static class LoadCallback extends WeakRefObserver<PagedDataLoader, ResultItemsModel> {

        public final boolean ref;
        public final String path;
        public final int page;
        public final String base;
        public final boolean update;
        public final int order;
        public final String params;
        private final int generation;

        public LoadCallback(PagedDataLoader reference, boolean ref, String path, int page, String base, boolean update, int order, String params) {
            super(reference);
            // The snapshot happens here, so the callback must be built after startLoad's
            // increment, for example inside fetchPage, or every response it gets is dropped.
            this.generation = reference.generation;
            this.ref = ref;
            this.path = path;
            this.page = page;
            this.base = base;
            this.update = update;
            this.order = order;
            this.params = params;
        }

        public String toMessage(Throwable err) {
            // Appending "" turns a null message into the string "null".
            return err.getLocalizedMessage() + "";
        }

        @Override
        public void onReferenceError(@NonNull PagedDataLoader reference, Throwable e) {
            // A stale response is dropped without touching loading; the newer start has already
            // cleared it. Calls to loadMore under the same start are not treated as stale.
            if (reference.generation != generation) {
                return;
            }
            // -1 is the same code that handleResult uses when the result is null.
            reference.deliverError(path, ref, page, base, update, order, params, -1, toMessage(e));
        }

        @Override
        public void onReferenceNext(@NonNull PagedDataLoader reference, ResultItemsModel result) {
            if (reference.generation != generation) {
                return;
            }
            reference.handleResult(path, ref, page, base, update, order, params, result);
        }
    }

    public final void deliverError(String path, boolean ref, int page, String base, boolean update, int order, String params, int code, String msg) {
        // Cleared first so the listener may start another load from inside showError.
        this.loading = false;
        // Only mode 1 falls back to the cache on error; every other mode reports the error at
        // once.
        if(this.cacheMode == 1) {
            AppExecutors.getInstance().runBackground(() -> fetchFromCache(path, page, base, update, order, params, ref, code, msg));
        }else if(null != this.listener){
            listener.showError(path, ref, code, msg);
        }
    }

    public final void fetchFromCache(String path, int page, String base, boolean update, int order, String params, boolean ref, int code, String msg) {
        ResultItemsModel cache = null;
        try {
            cache = (ResultItemsModel) BaseApplication.getInstance()
                    .getListCache()
                    .get(buildCacheKey(path, page, base, update, order, params));
        } catch (Exception ignore) {}
        ResultItemsModel finalCache = cache;
        AppExecutors.getInstance()
                .runOnMain(() -> deliverCached(finalCache, path, ref, page, base, update, order, params, code, msg));
    }

    /**
     * Runs on the main thread. A cached copy replaces the error; without one, the original code
     * and message are shown.
     */
    public final void deliverCached(ResultItemsModel cache, String path, boolean ref, int page, String base, boolean update, int order, String params, int code, String msg) {
        if(cache != null) {
            handleResult(path, ref, page, base, update, order, params, cache);
        }else if(null != this.listener){
            listener.showError(path, ref, code, msg);
        }
    }

    /**
     * Code 0 is success, code 1 means no more data, and any other code is shown as an error with
     * the server's message.
     */
    public final void handleResult(String path, boolean ref, int page, String base, boolean update, int order, String params, ResultItemsModel result) {
        this.loading = false;
        if(null == result) {
            // deliverError clears loading again and, under mode 1, tries the cache for this
            // request.
            deliverError(path, ref, page, base, update, order, params, -1, "未知错误，数据加载失败！");
            return;
        }
        if(result.getCode() == 0) {
            this.base = result.getBase();
            this.hasMore = result.isHasData();
            // The page only advances on success, so a failed loadMore asks for the same page
            // again.
            this.page++;

            if(null != listener){
                // Extend data is shown only on a refresh, and only when it reports itself as
                // valid.
                if(ref && null != result.getExtend() && result.getExtend().isValid()){
                    listener.showExtend( path, result.getExtend());
                }
                // Either list being non-empty counts as data. For example, an empty header with
                // three data items still calls showData.
                if((null != result.getHeader() && result.getHeader().size() > 0) || (null != result.getData() && result.getData().size() > 0)){
                    listener.showData( path, ref, this.hasMore, result.getHeader(), result.getData());
                }else{
                    listener.showEmpty( path, ref);
                }
            }

            // The key uses the request's own page and base, not the fields just updated, so the
            // same request finds it again. Mode 1 stores with expiry 864000; any other positive
            // mode is the expiry itself. Cache hits are stored again too.
            if(cacheMode > 0){
                // 缓存数据
                BaseApplication.getInstance()
                        .getListCache()
                        .putWithExpiry(
                                buildCacheKey(path, page, base, update, order, params),
                                result,
                                cacheMode == 1 ? 864000L : cacheMode
                        );
            }

        }else if(result.getCode() == 1){
            // Ends paging: later loadMore calls report empty without a request. The page is not
            // advanced and nothing is cached.
            this.hasMore = false;
            if(null != listener){
                listener.showEmpty( path, ref);
            }
        }else {
            if(null != listener){
                listener.showError( path, ref, result.getCode(), result.getMsg());
            }
        }
    }

    public final void refresh(boolean cache) {
        // Restarts with the stored path, mode, order and params.
        startLoad(this.path, cache, this.cacheMode, this.order, this.params);
    }

    /**
     * Resets paging and clears loading, so a new start is never refused by a pending request;
     * responses to earlier requests are then dropped. cache becomes the update flag.
     */
    public final void startLoad(String path, boolean cache, int mode, int order, String params) {
        // Incremented before loading is cleared, so a callback still in flight from the old run is
        // discarded.
        this.generation++;
        this.base = "";
        this.path = path;
        this.page = 0;
        this.hasMore = true;
        this.cacheMode = mode;
        this.order = order;
        this.params = params;
        this.loading = false;
        // ref is true, so the hasMore check is skipped and extend data can be shown.
        requestLoad(path, true, this.page, this.base, cache, this.cacheMode, this.order, this.params);
    }

    public final void loadMore() {
        // Uses the update flag false and the stored page and base; it stops in requestLoad once
        // hasMore is false.
        requestLoad(this.path, false, this.page, this.base, false, this.cacheMode, this.order, this.params);
    }

    public void setListener(DataLoaderListener listener) {
        this.listener = listener;
    }

    public void detachListener() {
        // Later results still update page, base and the cache, but nothing is shown.
        this.listener = null;
    }
}
