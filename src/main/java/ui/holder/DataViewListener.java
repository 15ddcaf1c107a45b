/*
 * Callback hooks for a data view holder. The default bodies start a load or call loadMore, so an
 * implementer can wrap or replace how requests reach the loader.
 */
package ui.holder;

import app.loader.PagedDataLoader;

public interface DataViewListener {
     default void onDataEvent(String event, Object extend) {

     }

     default void onScrollTopClick() {

     }

     /**
      * Called by DataViewHolder.requestData only for refreshes, with page 0 and a null order.
      */
     default void requestLoad(PagedDataLoader dataSource, String path, boolean refresh, int mode, int page, String order) {
          if (null != dataSource) {
               dataSource.startLoad(path, refresh, mode, page, order);
          }
     }

     default void requestStop(PagedDataLoader dataSource) {
          if (null != dataSource) {
               dataSource.loadMore();
          }
     }
}
