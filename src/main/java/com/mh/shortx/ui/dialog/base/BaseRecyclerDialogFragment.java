/*
 * A bottom dialog base showing a paged list. The layout holds a title, a state container, a close
 * button and a CustomRecyclerView whose adapter has three groups: "header", "data" and "footer". A
 * PagedDataLoader, created lazily by the subclass, reports through showData, showEmpty and
 * showError. These update the data group, an empty-tip item at the footer head and a status
 * FooterBean at the footer end. loadmodeHelper watches scrolling and calls onLoadMore; it is
 * enabled only when the last showData reported more data, and empty results and errors disable it.
 * onViewCreated registers the scroll listener and starts loading, and onDestroyView unregisters it
 * and drops the view references.
 */
package com.mh.shortx.ui.dialog.base;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import tabs.TabContainer;

import cn.quavatro.core.bean.common.FooterBean;
import cn.quavatro.core.helper.LoadmodeHelper;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.CommonTipBean;

import java.util.ArrayList;
import java.util.List;

import app.core.ObjectStore;

import app.platform.ClickGuard;

import app.util.AppUtils;

import app.feeds.ToastUtils;

import app.statepage.StatePageView;

import app.loader.PagedDataLoader;
import app.loader.DataLoaderListener;

public abstract class BaseRecyclerDialogFragment extends androidx.fragment.app.BaseDialogFragment implements DataLoaderListener, View.OnClickListener
        , LoadmodeHelper.OnLoadMoreListener, CustomRecyclerView.OnItemClickListener {

    public View contentView;
    public TextView titleView;
    public TabContainer statusLayout;
    public CustomRecyclerView recyclerView;
    /**
     * Built with 500 dp converted to pixels and this fragment as its listener; the same helper is
     * reused across view recreations.
     */
    public final LoadmodeHelper loadmodeHelper=new LoadmodeHelper(AppUtils.dpToPx(500.0F),this);
    public GodCellRecyclerAdapter adapter;
    /**
     * Filled lazily by getPresenter; onLoadMore reads this field directly, so it does nothing
     * until getPresenter has run.
     */
    public PagedDataLoader presenter;

    public PagedDataLoader getPresenter(){
        if(presenter==null){
            // Created once, on first access, with this fragment as the listener.
            this.presenter = createPresenter(this);
        }
        return presenter;
    }

    /**
     * @param dataSource 数据回调。
     * @return 数据载入器,首次使用时创建。
     */
    public abstract PagedDataLoader createPresenter(DataLoaderListener dataSource);

    /**
     * 配置recyclerView的adapter。
     * @param adapter 由子类配置的adapter。
     */
    @SuppressWarnings("rawtypes")
    public abstract void setupAdapter(GodCellRecyclerAdapter adapter);


    /**
     * 项目的空提示信息。
     * @return 实体类。
     */
    public CommonTipBean getEmptyTip(){
        // Default tip using the empty image resource; showEmpty inserts it at the head of the
        // footer group.
        return new CommonTipBean(R.mipmap.ic_empty,"");
    }

    public abstract void loadData(PagedDataLoader presenter);



    /**
     * @return 对话框视图布局。
     */
    public int getLayoutResId(){
        return R.layout.dialog_recycler_view;
    }

    /**
     * @return 窗口动画样式。
     */
    public int getAnimationStyle(){
        return R.style.up_to_bottom_popwin_anim_style;
    }

    /**
     * 注册加载更多的滚动监听并开始载入数据。
     * @param rootView 根布局。
     */
    public void setupScrollListener(View rootView){
        // Removing first keeps the helper registered only once if this runs again on the same
        // RecyclerView.
        recyclerView.removeOnScrollListener(loadmodeHelper);
        recyclerView.addOnScrollListener(loadmodeHelper);
        checkAndLoad();
    }


    /**
     * 实现指定适当的Manager.
     * @param recyclerView
     */
    public void setupLayoutManager(CustomRecyclerView recyclerView){
        // Uses the field rather than the parameter; both are the same view when called from
        // initViews.
        this.recyclerView.setLayoutManager(new CellLinearLayoutManager(getContext()));
        if( this.recyclerView.getItemAnimator()!=null){
            // With zero change duration, in-place footer updates sent through notifyItemChanged
            // redraw without a change animation.
            this.recyclerView.getItemAnimator().setChangeDuration(0);
        }
    }

    /**
     * 初始化显示的界面。
     * @param rootView
     */
    public void initViews(View rootView){
        this.titleView= rootView.findViewById(R.id.title);
        this.statusLayout= (TabContainer) rootView.findViewById(R.id.statusLayout);
        View view=rootView.findViewById(R.id.close);
        if(view != null){
            view.setOnClickListener(this);
        }

        this.recyclerView= rootView.findViewById(R.id.recyclerView);
        this.recyclerView.setOnItemClickListener(this);

        setupLayoutManager(this.recyclerView);
        // These group names must match the strings used in showData, showEmpty and updateFooter.
        adapter=new GodCellRecyclerAdapter("header", "data", "footer");
        setupAdapter(adapter);
        this.recyclerView.setAdapter(adapter);
        // Load-more stays off until showData reports that more data exists.
        loadmodeHelper.setEnabled(false);
        // State pages are registered in the status container under the keys "loading", "empty" and
        // "error".
        statusLayout.addView("loading", StatePageView.createPage("loading", 0xAAFFFFFF));
        statusLayout.addView("empty", StatePageView.createPage("empty", 0xAAFFFFFF));
        statusLayout.addView("error", StatePageView.createPage("error", 0xAAFFFFFF));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style applies when onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonFragmentDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog= super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and initViews run only when no view is held; onDestroyView clears contentView,
        // so each new view gets a fresh adapter and bindings.
        if(contentView==null){
            contentView= inflater.inflate(getLayoutResId(),container);
            initViews(contentView);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        if(recyclerView != null) {
            // Unregistering keeps the shared loadmodeHelper from staying attached to the discarded
            // RecyclerView.
            recyclerView.removeOnScrollListener(loadmodeHelper);
        }
        ObjectStore.getByType(ClickGuard.class).recycleViewTree(contentView);
        this.recyclerView=null;
        contentView=null;
        super.onDestroyView();
    }


    /**
     * Dialog打开前对各种属性进行更改。
     * @param dialogAttrs 当前Dialog属性。
     * @param deviceMetrics 当前设备参数。
     */
    public void configureWindow(WindowManager.LayoutParams dialogAttrs,DisplayMetrics deviceMetrics){

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window=getDialog().getWindow();
        // 对话框窗口透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 获取窗口属性
        WindowManager.LayoutParams params=window.getAttributes();
        //对话框显示的位置
        params.gravity= Gravity.BOTTOM;
        //获取设备分辨率属性
        DisplayMetrics displayMetrics =getResources().getDisplayMetrics();

        //设置宽高
        params.width=displayMetrics.widthPixels;
        // Unlike BaseDialogFragment the window fills the full height, and a window animation is
        // applied only for a positive style ID.
        params.height=WindowManager.LayoutParams.MATCH_PARENT;
        int layoutAnimationStyle=getAnimationStyle();
        if(layoutAnimationStyle>0){
            params.windowAnimations =layoutAnimationStyle;
        }
        //调整布局属性
        configureWindow(params,displayMetrics);
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Goes through setupScrollListener, which calls checkAndLoad, so loading starts each time
        // a view is created.
        setupScrollListener(contentView);
    }

    @Override
    public void showEmpty(String action, boolean refresh) {
        // Results arriving before the adapter exists are ignored.
        if(adapter==null){
            return;
        }
        // Example with empty data and empty footer: lastIndexAll is 0, so the tip is inserted at
        // adapter position itemCount - 0, the end. If a FooterBean was already there, the tip goes
        // in front of it and updateFooter(0) then removes that trailing bean.
        if(adapter.getOrCreateGroup("data").size()<1){
            int lastIndexAll = adapter.getOrCreateGroup("footer").size();
            if(lastIndexAll<1 || !(adapter.getOrCreateGroup("footer").get(0) instanceof CommonTipBean)){
                // The first footer position is the total item count minus the footer size, because
                // footer items are the last items of the adapter.
                int lastIndex = adapter.getItemCount()-lastIndexAll;
                adapter.getOrCreateGroup("footer").add(0, getEmptyTip());
                adapter.notifyItemInserted(lastIndex);
            }
            updateFooter(0);
        }else{
            int lastIndexAll = adapter.getOrCreateGroup("footer").size();
            // With data present, a leftover tip at footer index 0 is removed and the footer
            // switches to the end-of-list status 2.
            if(lastIndexAll>0 && adapter.getOrCreateGroup("footer").get(0) instanceof CommonTipBean){
                int lastIndex = adapter.getItemCount()-lastIndexAll;
                adapter.getOrCreateGroup("footer").remove(0);
                adapter.notifyItemRemoved(lastIndex);
            }
            updateFooter(2);
        }
        // Both branches leave load-more disabled and reset the helper.
        loadmodeHelper.setEnabled(false);
        loadmodeHelper.resetLoading();
    }

    /**
     * 数据为空时首次载入,否则载入更多。
     */
    public void checkAndLoad(){
        if(adapter!=null && getPresenter()!=null){
            // An empty data group starts a fresh load; otherwise status 1 shows the loading footer
            // before the next page is requested.
            if(adapter.getOrCreateGroup("data").size()<1){
                loadData(presenter);
            }else{
                updateFooter(1);
                presenter.loadMore();
            }
        }
    }

    /**
     * 调节底部changeItem内容。
     */
    @SuppressWarnings("unchecked")
    public void updateFooter(int status){
        // Status codes: 1 is loading, 2 is end of list, 3 is load failure, and any other value
        // removes the status footer.
        if(adapter==null){
            return;
        }
        int lastIndexAll = adapter.getOrCreateGroup("footer").size();
        ArrayList<Object> footerArrayList =  adapter.getOrCreateGroup("footer");
        FooterBean footerBean = null;
        // Only the footer group's last item counts as the status item, and only when it is a
        // FooterBean, so an empty tip at index 0 is left alone.
        if (lastIndexAll > 0) {
            int index = lastIndexAll - 1;
            if (footerArrayList.get(index) instanceof FooterBean) {
                footerBean = (FooterBean) footerArrayList.get(index);
            }
        }

        // Example: with footer [tip, FooterBean(2)] and status 1, the bean is switched to 1 in
        // place and the last adapter position is redrawn. Status 2 changes nothing, and with no
        // trailing FooterBean a new one is appended.
        if(1==status){
            //插入一个正在加载changeBean条目
            if(footerBean==null){
                FooterBean bean=new FooterBean(status, "Loading...");
                adapter.addToGroup("footer", bean, true);
            }else if(footerBean.getStatus()!=status){
                footerBean.setStatus(status);
                footerBean.setMsg("Loading...");
                //底部状态条目为列表最后一项
                adapter.notifyItemChanged(adapter.getItemCount()-1);
            }
        }
        else if(2==status){
            //插入一个“我是有底线的...”条目
            if(footerBean==null){
                FooterBean bean=new FooterBean(status, "我是有底线的...");
                adapter.addToGroup("footer", bean, true);
            }else if(footerBean.getStatus()!=status){
                footerBean.setStatus(status);
                footerBean.setMsg( "我是有底线的...");
                //底部状态条目为列表最后一项
                adapter.notifyItemChanged(adapter.getItemCount()-1);
            }
        }
        else if(3==status){
            //插入一个FooterBean条目
            if(footerBean==null){
                FooterBean bean=new FooterBean(status,"连接服务器失败!");
                adapter.addToGroup("footer", bean, true);
            }else if(footerBean.getStatus()!=status){
                footerBean.setStatus(status);
                footerBean.setMsg( "连接服务器失败!");
                //底部状态条目为列表最后一项
                adapter.notifyItemChanged(adapter.getItemCount()-1);
            }
        }else{
            if(footerBean == null){
                return;
            }
            //移除底部状态条目
            adapter.removeFromGroup("footer", lastIndexAll - 1, true);
        }
    }

    /**
     * 条目点击事件，默认不处理。
     *
     * @param parent RecyclerView
     * @param view 点击的Item视图
     * @param holder item holder
     * @param position item index
     * @param downX ACTION_DOWN时记录的X轴坐标
     * @param downY ACTION_DOWN时记录的Y轴坐标
     */
    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float downX, float downY) {

    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float downX, float downY) {
        return false;
    }

    /**
     * 默认使用的附加载入模式。
     */
    @Override
    public void onLoadMore() {
        // presenter stays null until getPresenter runs, and until then the request is dropped.
        if(presenter!=null){
            presenter.loadMore();
        }
    }

    /**
     * 默认载入显示方案。
     * @param action 当前请求标识。
     * @param keep 为true时替换数据,否则追加数据。
     * @param mode 是否还有更多数据。
     * @param header 头部数据集合。
     * @param data 数据集合。
     */
    @Override
    public void showData(String action, boolean keep,boolean mode, List header, List data) {
        if(adapter==null){
            return;
        }
        // mode true clears the status footer (status 0) and enables load-more; false shows the
        // end-of-list footer and disables it.
        updateFooter(mode ?0:2);
        loadmodeHelper.setEnabled(mode);
        // keep replaces the groups and refreshes the whole list; otherwise the page is appended to
        // the data group and header is ignored.
        if(keep){
            if(header!=null){
                adapter.setGroup("header", header);
            }
            // A non-empty page replaces the data and drops a leading tip. A null or empty page
            // goes to showEmpty, which also disables load-more even when mode was true.
            if(data!=null && data.size() > 0){
                adapter.setGroup("data", data);
                if(adapter.getOrCreateGroup("footer").size()>0 && adapter.getOrCreateGroup("footer").get(0) instanceof CommonTipBean){
                    adapter.getOrCreateGroup("footer").remove(0);
                }
            }else{
                showEmpty(action,keep);
            }
            // A full refresh covers the direct group edits above, which were not notified one by
            // one.
            adapter.notifyDataSetChanged();
        }else{
            adapter.addAllToGroup("data", data, true);
        }
        // The helper is reset after every delivered page.
        loadmodeHelper.resetLoading();
    }

    @Override
    public void showExtend(String action, Object data) {

    }

    @Override
    public void showError(final String action, boolean keep, int code, String msg) {
        if(adapter==null){
            return;
        }
        ToastUtils.showMessage(""+msg);
        // Shows the failure footer and keeps load-more off until a later showData re-enables it.
        updateFooter(3);
        loadmodeHelper.setEnabled(false);
        loadmodeHelper.resetLoading();
    }

    /**
     * 关闭按钮处理。
     * @param v
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.close){
            // Dismisses even after state has been saved, without throwing.
            dismissAllowingStateLoss();
        }
    }
}
