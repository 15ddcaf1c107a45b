/*
 * Callbacks through which PagedDataLoader reports extend data, a page of headers and items, an
 * empty page or an error; ref marks a refresh.
 */
package app.loader;

import java.util.List;

public interface DataLoaderListener {
    void showExtend(String path, Object extend);
    void showData(String path, boolean ref, boolean hasMore, List headers, List more);
    void showEmpty(String path, boolean ref);
    void showError(String path, boolean ref, int code, String msg);
}
