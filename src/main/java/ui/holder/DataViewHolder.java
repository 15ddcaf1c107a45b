/*
 * Connects a paged data loader to a content view wrapped in a status layout that shows loading,
 * empty and error pages, pull-to-refresh and a back-to-top button. Subclasses create the content
 * view, render items and map the numeric view states. Loading starts in startLoading, onRefresh or
 * onLoadMore and goes through requestData, either straight to the loader or through a
 * DataViewListener. Results return through showData, showEmpty and showError, which first forward
 * to an optional parent listener and then update the status page, refresh switch and load-more
 * helper. The helper and refresh settings are saved and restored together with the loader state in
 * validate and apply.
 */
package ui.holder;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.loader.DataLoaderListener;
import app.loader.PagedDataLoader;
import app.util.AppUtils;
import statesave.StateCallback;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.helper.LoadmodeHelper;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.refresh.CustomRefreshLayout;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.dataview.R;
import cn.quavatro.dataview.holder.BackTopLoadmodeHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import tabs.TabContainer;
import tabs.TabPage;

public abstract class DataViewHolder<V extends View> implements LoadmodeHelper.OnLoadMoreListener, TabContainer.EventListener, View.OnClickListener, DataLoaderListener, CustomRefreshLayout.RefreshListener, StateCallback {
     public final     BackTopLoadmodeHelper helper;
     public           DataViewListener listener;
     public           DataLoaderListener parentListener;
     public final     PagedDataLoader  dataLoader;
     public final     StatusRefreshLayout    statusLayout;
     public final     V               realView;
     public final     DataViewBean    viewBean;
     public           ActionHandler actionHandler;

     public DataViewHolder(DataViewBean viewBean, StatusRefreshLayout rootView, PagedDataLoader dataLoader, ItemCell... itemCells) {
          // An invalid bean or missing layout or loader fails fast, so every final field below is
          // non-null for the holder's lifetime.
          if (rootView == null || viewBean == null || !viewBean.isValid() || dataLoader == null) {
               throw new RuntimeException("DataViewHolder 构造失败，请检测mDataViewBean及StatusRefreshLayout");
          }
          this.statusLayout = rootView;
          this.dataLoader = dataLoader;
          this.viewBean = viewBean;

          V realView = onCreateContentView(rootView, viewBean, itemCells);
          if (null == realView) {
               throw new RuntimeException("DataViewHolder 构造失败，请检测onCreateContentView");
          }

          this.realView = realView;
          // The content view always gets the id R.id.content, replacing any id the subclass set.
          this.realView.setId(R.id.content);
          this.statusLayout.setContentView(this.realView);
          View toTopView = this.statusLayout.findViewById(R.id.id_list_scroll_top_arraw);

          if (null != toTopView) {
               toTopView.setVisibility(View.GONE);
               // With back-to-top disabled, the helper gets null and so has no button to manage;
               // the button stays hidden either way.
               if (!viewBean.isToTopEnable()) {
                    toTopView = null;
               } else {
                    toTopView.setOnClickListener(this);
               }
          }

          // The threshold unit depends on the view: 360dp converted to pixels for a RecyclerView,
          // span count times five for a GridView (3 columns give 15), and 5 otherwise.
          int preThreshold = 5;
          if (realView instanceof RecyclerView) {
               preThreshold = AppUtils.dpToPx(360.0F);
          } else if (realView instanceof GridView) {
               preThreshold = viewBean.getSpanNum() * 5;
          }
          this.helper = new BackTopLoadmodeHelper(toTopView, preThreshold, this);
          this.helper.bind(this.realView);
          // Load-more stays off until showData receives a page with hasMore set.
          this.helper.setEnabled(false);


          this.dataLoader.setListener(this);
          this.statusLayout.setRefreshEnabled(this.viewBean.isRefreshEnable());
          this.statusLayout.setRefreshListener(this);
          this.statusLayout.setEventListener(this);
     }

     public void setParentListener(DataLoaderListener listener) {
          this.parentListener = listener;
     }

     public void setActionHandler(ActionHandler handler) {
          this.actionHandler = handler;
     }

     public abstract void setViewState(int state);

     public void showStatus(String s, Bundle extend) {
          statusLayout.switchToWithState(s, extend);
     }

     @Override
     public void showData(String path, boolean refresh, boolean hasMore, List items, List extendData) {
          if (null != parentListener) {
               parentListener.showData(path, refresh, hasMore, items, extendData);
          }
          // Only an empty first page counts as empty; an empty later page is still rendered, with
          // load-more switched off when hasMore is false.
          if (refresh && (extendData == null || extendData.size() < 1) && (items == null || items.size() < 1)) {
               showEmpty(path, refresh);
          } else {
               // State 0 is used when more pages exist and 2 when none do; the subclass decides
               // what each value shows.
               setViewState(hasMore ? 0 : 2);
               if (refresh) {
                    statusLayout.switchTo(null);
               }
               statusLayout.setRefreshEnabled(viewBean.isRefreshEnable());
               // The bean's load-more flag applies only while the loader reports more data.
               helper.setEnabled(hasMore ? viewBean.isLoadmodeEnable() : false);
               onDataLoaded(refresh, items, extendData);
               // resetLoading runs after the items are handed over, so the helper can trigger the
               // next page.
               helper.resetLoading();
               if (statusLayout.isRefreshing()) {
                    statusLayout.setRefreshing(false);
               }
          }
     }

     @Override
     public void onTabEvent(TabPage tabPage, String action, String event) {
          // A handler that returns true consumes the action; otherwise only "reload" is acted on.
          if (null == actionHandler || !actionHandler.onAction(tabPage, action, event)) {
               if ("reload".equals(action)) {
                    startLoading();
               }
          }
     }

     @Override
     public boolean validate(HashMap<String, Serializable> status) {
          // These three keys must all be present for apply, which casts them without null checks.
          status.put("enableLoadMore", helper.isEnabled());
          status.put("enableRefresh", statusLayout.isRefreshEnabled());
          status.put("backTopViewStatus", helper.getBackTopStatus());
          return dataLoader.validate(status);
     }

     @Override
     public void apply(HashMap<String, Serializable> status) throws Exception {
          helper.setEnabled((Boolean) status.get("enableLoadMore"));
          statusLayout.setRefreshEnabled((Boolean) status.get("enableRefresh"));
          if (viewBean.isToTopEnable() && helper.getBackTopView() != null) {
               // The back-top status is read back as a Byte, so it must be the Byte written by
               // validate; the value 1 shows the button.
               helper.getBackTopView().setVisibility(1 == ((Byte) status.get("backTopViewStatus")).byteValue() ? View.VISIBLE : View.GONE);
          }
          dataLoader.apply(status);
     }

     public void reset() {
          // Puts the view state back to 0 and passes an empty string to switchTo.
          setViewState(0);
          statusLayout.switchTo("");
     }

     public V getContentView() {
          return this.realView;
     }

     public PagedDataLoader getDataSource() {
          return dataLoader;
     }

     public DataLoaderListener getParentListener() {
          return parentListener;
     }

     public LoadmodeHelper getLoadmodeHelper() {
          return this.helper;
     }
     public ActionHandler getActionHandler() {
          return actionHandler;
     }


     @Override
     public void showExtend(String action, Object extend) {
          if (null != parentListener) {
               parentListener.showExtend(action, extend);
          }
          if (null != listener) {
               listener.onDataEvent(action, extend);
          }
     }

     @Override
     public void onClick(View v) {
          // Only the back-to-top button registers this click listener, so other ids are ignored.
          if (v.getId() == R.id.id_list_scroll_top_arraw) {
               scrollToTop();
               if (null != listener) {
                    listener.onScrollTopClick();
               }
          }
     }

     @Override
     public void onRefresh() {
          // A pull refresh passes release as false; startLoading passes true.
          setViewState(0);
          requestData(true, false);
     }

     public void requestData(boolean refresh, boolean release) {
          if (refresh){
               if (null != listener) {
                    // A listener, if set, takes over the request; its default implementation makes
                    // the same startLoad call, always from page 0 with the bean's path and cache
                    // mode.
                    listener.requestLoad(dataLoader, viewBean.getPath(), release, viewBean.getCacheMode(), 0, null);
               } else {
                    dataLoader.startLoad(this.viewBean.getPath(), release, this.viewBean.getCacheMode(), 0, null);
               }
          }else {
               // The listener's requestStop receives the loader; its default implementation calls
               // loadMore.
               if (null != listener) {
                    listener.requestStop(dataLoader);
               } else {
                    dataLoader.loadMore();
               }
          }
     }

     public abstract V onCreateContentView(ViewGroup parent, DataViewBean viewBean, ItemCell... itemCells);

     public abstract void scrollToTop();


     public abstract void onDataLoaded(boolean refresh, List items, List extendData);

     public abstract Object getItem(int pos);

     public abstract int getItemCount();

     @Override
     public void showEmpty(String path, boolean refresh) {
          if (null != parentListener) {
               parentListener.showEmpty(path, refresh);
          }
          // Items already on screen are kept and only marked as having no more data, with state 2
          // instead of the empty page.
          if (getItemCount() < 1) {
               Bundle args = new Bundle();
               args.putString("text", viewBean.getEmptyText());
               statusLayout.switchToWithState("empty", args);
               statusLayout.setRefreshEnabled(viewBean.isRefreshEnable());
               setViewState(0);
          } else {
               if (statusLayout.isRefreshing()) {
                    statusLayout.setRefreshing(false);
               }
               statusLayout.switchTo(null);
               setViewState(2);
          }
          // Load-more is turned off in both cases, so an empty result ends paging until the next
          // refresh.
          this.helper.setEnabled(false);
          this.helper.resetLoading();
     }

     @Override
     public void onLoadMore() {
          // While a refresh is running, load-more is dropped and the helper's loading flag is
          // cleared so it can fire again later.
          if (this.statusLayout == null || !this.statusLayout.isRefreshing()) {
               setViewState(1);
               requestData(false, false);
          } else if (null != this.helper) {
               this.helper.resetLoading();
          }
     }

     public void startLoading() {
          setViewState(0);
          // With items on screen the refresh spinner is shown instead of replacing them with the
          // loading page.
          if (getItemCount() > 0) {
               statusLayout.setRefreshing(true);
          } else {
               this.statusLayout.switchTo("loading");
          }
          requestData(true, true);
     }

     @Override
     public void showError(String path, boolean refresh, int errno, String message) {
          if (null != parentListener) {
               parentListener.showError(path, refresh, errno, message);
          }
          // With no items the error page replaces the content and both refresh and load-more are
          // disabled, so recovery needs a reload from outside, such as a "reload" tab action.
          if (this.getItemCount() < 1) {
               Bundle args = new Bundle();
               args.putString("text", message);
               this.statusLayout.switchToWithState("error", args);
               statusLayout.setRefreshEnabled(false);
               this.helper.setEnabled(false);
          } else {
               // With items present, the message is shown as a toast and the content stays;
               // concatenating with "" turns a null message into the text "null".
               Toast.makeText(AppContext.getContext(), message + "", Toast.LENGTH_SHORT).show();
               this.statusLayout.switchTo(null);
          }
          // State 3 is set for errors whether or not items are shown.
          setViewState(3);
          helper.resetLoading();
     }

     public void release() {
          // Detaching first stops further loader callbacks into this holder while views are being
          // released.
          dataLoader.detachListener();
          helper.unbind(realView);
          statusLayout.release();
          listener = null;
          parentListener = null;
     }

     public void setListener(DataViewListener listener) {
          this.listener = listener;
     }
}
