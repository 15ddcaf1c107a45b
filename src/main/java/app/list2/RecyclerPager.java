/*
 * Drives a RecyclerView list from a paged data loader. Load requests go to the loader, whose
 * showData, showEmpty and showError callbacks fill the adapter, and a scroll helper bound to the
 * view calls onLoadMore. One footer item in the adapter carries the paging state. An optional tab
 * container shows full-page loading, empty and error states and sends back reload events. validate
 * and apply save and restore the adapter, loader and load-more state, and reset stops the loader
 * and scroll helper from calling this pager.
 */
package app.list2;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tabs.TabContainer;
import tabs.TabPage;

import app.loader.DataLoaderListener;
import app.loader.PagedDataLoader;
import app.statepage.StatePageView;
import app.util.AppUtils;

import cn.quavatro.core.bean.common.FooterBean;
import cn.quavatro.core.helper.LoadmodeHelper;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import statesave.StateCallback;

/**
 * 列表页面控制器.
 */
public class RecyclerPager<A extends GodSimpleCellRecyclerAdapter> implements LoadmodeHelper.OnLoadMoreListener , DataLoaderListener, TabContainer.EventListener , StateCallback {

    /**
     * A private copy of these items is re-inserted at the top on every non-empty refresh; null
     * means none.
     */
    public final List initialItems;
    public final RecyclerView recyclerView;
    public final LoadmodeHelper loadmodeHelper = new LoadmodeHelper(AppUtils.dpToPx(100.0F),this);
    public final A adapter ;
    public final PagedDataLoader loader;
    /**
     * setFooterState finds this object by indexOf, so the adapter must hold this exact instance.
     * Type 0 removes it, 1 is used for loading and another page, 2 for end of data and 3 for
     * errors.
     */
    public final FooterBean footer = new FooterBean();
    public final TabContainer statusListener;

    public RecyclerPager(@NonNull RecyclerView recyclerView,@NonNull A adapter , @NonNull PagedDataLoader loader, TabContainer statusListener, List initialItems){
        if (recyclerView == null || adapter == null || loader == null) throw new RuntimeException("RecyclerViewHolder is empty!");
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.loader = loader;
        this.statusListener = statusListener;
        this.initialItems = initialItems == null ? null : new ArrayList<>(initialItems);
        //准备设置默认的页面内容.
        this.recyclerView.setAdapter(this.adapter);
        this.loader.setListener(this);
        // Load-more stays off until showData reports that another page exists.
        this.loadmodeHelper.setEnabled(false);
        this.loadmodeHelper.bind(this.recyclerView);
        //空页面和异常页面需要重新加载支持
        if(this.statusListener != null){
            this.statusListener.setEventListener(this);
        }
    }

    @Override
    public void showData(String path, boolean flush, boolean page, List total, List data) {
        //刷新时 data 和初始数据都为空，则按空页面处理.
        if(flush && data.size() < 1 && (this.initialItems == null || this.initialItems.size() < 1)){
            showEmpty(path,flush);
            return;
        }
        //对于刷新来说，需要对现有的内容管理，这是一个彻底的刷新显示.
        if(flush){
            this.adapter.getItems().clear();
            if(this.initialItems != null && this.initialItems.size() > 0){
                this.adapter.getItems().addAll(this.initialItems);
            }
        }
        else{
            //加载更多时先移除末尾的状态项，数据填充完成后再附加进去.
            setFooterState(0,null,true);
        }
        // Example: a flush with three initial items, ten rows and another page gives 14 items
        // ending in a type 1 footer, with load-more on.
        this.adapter.addAllItems(data,!flush);
        //有下一页需要显示的话，显示一个加载提示.
        setFooterState(page ? 1 : 2, null,!flush);
        if(flush) this.adapter.notifyDataSetChanged();
        //停止显示加载提示，重置还可以继续加载开关.
        this.loadmodeHelper.setEnabled(page);
        this.loadmodeHelper.resetLoading();
        //数据有显示的话， 就可以消除状态页面
        if(statusListener != null){
            this.statusListener.switchTo("");
        }
    }


    @Override
    public void onTabEvent(TabPage tabPage, String target, String source) {
        // Reload asks the loader for its next page rather than refreshing, and shows loading as a
        // footer unless the list is empty.
        if("reload".equals(target)){
            this.showLoading(false);
            this.loader.loadMore();
        }
    }

    @Override
    public boolean validate(HashMap<String, Serializable> bundle) {
        this.adapter.validate(bundle);
        this.loader.validate(bundle);
        bundle.put("enableLoadMore",this.loadmodeHelper.isEnabled());
        // Returns true only when the adapter holds items; apply rejects an empty restore.
        return this.adapter.getItemCount() > 0;
    }

    @Override
    public void apply(HashMap<String, Serializable> bundle) throws Exception {
        this.loader.apply(bundle);
        this.adapter.apply(bundle);
        if(this.adapter.getItemCount() < 1) throw new Exception();
        for(int i = this.adapter.getItemCount() - 1 ; i >= 0 ; i--){
            Serializable item = this.adapter.getItem(i);
            // Restored footers are separate objects, so each is replaced by this.footer with the
            // same status and message; otherwise setFooterState would append a second footer.
            if(item != null && item instanceof FooterBean){
                this.footer.set(((FooterBean) item).getStatus(),((FooterBean) item).getMsg());
                this.adapter.getItems().set(i, this.footer);
            }
        }
        this.adapter.notifyDataSetChanged();
        // Expects the enableLoadMore flag that validate writes.
        this.loadmodeHelper.setEnabled((Boolean) bundle.get("enableLoadMore"));
    }

    public A getAdapter(){
        return adapter;
    }

    public void reset(){
        this.adapter.clearCells();
        this.loader.detachListener();
        this.loadmodeHelper.unbind(this.recyclerView);
    }

    public void loadPage(String path, int cursor, int limit, String query){
        this.loadPage(path,cursor,limit,query,true);
    }

    /**
     * clear true wipes the current items before loading; false keeps them and shows a loading
     * footer unless the list is empty.
     */
    public void loadPage(String path, int cursor, int limit, String query,boolean clear){
        this.showLoading(clear);
        this.loader.startLoad(path,false,cursor,limit,query);
    }

    public final void setFooterState(int type,String msg,boolean notify){
        // idx is -1 when the footer is absent, which decides between updating it in place and
        // appending it.
        int idx = this.adapter.getItems().indexOf(this.footer);
        if(type == 0){
            if(idx >= 0){
                this.adapter.removeItem(idx,notify);
            }
            return;
        }
        this.footer.set(type,msg);
        if(idx >= 0 ){
            if(notify){
                this.adapter.notifyItemChanged(idx);
            }
        }
        else{
            this.adapter.addItem(this.footer,notify);
        }
    }

    public final void showLoading(boolean clear){
        int size = this.adapter.getItemCount();
        //需要清空现有内容，这是对内容完成重置时才会使用.
        //空内容时，加载状态显示需要动态变更.
        if(clear || size < 1){
            if(size > 0){
                this.adapter.getItems().clear();
            }
            // Without a status container, the loading footer stands in for the full-page loading
            // state.
            if(this.statusListener == null){
                this.setFooterState(1,null,false);
            }
            else {
                this.statusListener.switchTo("loading");
            }
            this.adapter.notifyDataSetChanged();
        }
        //有内容时，加载提示为footer，添加到末尾.
        else{
            this.setFooterState(1,null,true);
        }
    }

    public void refresh(){
        this.showLoading(true);
        this.loader.refresh(false);
    }

    @Override
    public void showExtend(String path, Object data) {

    }

    @Override
    public void showEmpty(String path, boolean isFlush) {
        // The empty page is used only when nothing is shown; otherwise the end footer gets a
        // no-more-data message. Load-more is turned off either way.
        if(this.adapter.getItemCount() < 1 && this.statusListener != null){
            this.statusListener.switchTo("empty");
        }
        else{
            if(this.statusListener != null){
                this.statusListener.switchTo("");
            }
            this.setFooterState(2,"没有更多数据~",true);
        }
        this.loadmodeHelper.setEnabled(false);
        this.loadmodeHelper.resetLoading();
    }

    @Override
    public void onLoadMore() {
        this.loader.loadMore();
    }

    @Override
    public void showError(String path, boolean isFlush, int code, String msg) {
        // Only a failed refresh with a container gets the full error page. A failed next-page load
        // keeps the items and shows msg in a type 3 footer.
        if(isFlush && this.statusListener != null){
            this.statusListener.switchToWithState("error", StatePageView.buildBundle(msg,0));
        }
        else {
            if(this.statusListener != null){
                this.statusListener.switchTo("");
            }
            this.setFooterState(3,msg,true);
        }
        this.loadmodeHelper.setEnabled(false);
        this.loadmodeHelper.resetLoading();
    }

}
