/*
 * Lists score tasks and score goods in a recycler and turns taps on them into actions. initViews
 * makes the fragment the item click listener and gets a UserScoreModel scoped to the host
 * activity, so the score it refreshes is the one other parts of that activity observe. onItemClick
 * picks a path by bean type, view-holder type and whether the touch landed on the row's button. A
 * task button goes through handleTaskAction, a goods button calls the exchange API, and a tap
 * elsewhere shows the item's description. A share task only earns its reward later, through
 * onShareResult.
 */
package com.mh.shortx.ui.user.member.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.core.ObjectStore;
import app.list.RecyclerDataView;
import app.platform.ClickGuard;
import app.rx.BaseObserver;
import app.feeds.ToastUtils;
import app.api.ApiService;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.dataview.ItemDataViewFragment;
import cn.quavatro.social.SocialManager;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.score.ScoreGoodsBean;
import com.mh.shortx.module.bean.score.ScoreTaskBean;
import com.mh.shortx.module.cell.score.ScoreGoodsItemCell;
import com.mh.shortx.module.cell.score.ScoreTaskItemCell;
import com.mh.shortx.ui.dialog.messagebox.MessageBox;
import com.mh.shortx.ui.dialog.share.ShareMediaDialogFragment;
import com.mh.shortx.ui.user.member.ScoreTaskActivity;
import com.mh.shortx.ui.user.member.model.UserScoreModel;

import log.Logger;

import app.share.content.LinkContent;

import io.reactivex.annotations.NonNull;

import scoretask.ScoreTaskHelper;

import network.ApiClient;


import java.util.Map;

import app.user.UserManager;

public class ScoreDataViewFragment extends ItemDataViewFragment {

    /**
     * Shared with the host activity and set to null in onDestroy, so the exchange callback checks
     * it before refreshing the score.
     */
    public UserScoreModel scoreModel;

    @Override
    public void initViews(View root) {
        super.initViews(root);
        ((CustomRecyclerView)getDataPresenter().getContentView()).setOnItemClickListener(this);
        // NewInstanceFactory builds UserScoreModel through its no-argument constructor. With the
        // activity as owner, every fragment of that activity gets the same instance.
        scoreModel = new ViewModelProvider(getActivity(),new ViewModelProvider.NewInstanceFactory()).get(UserScoreModel.class);
    }

    @Override
    public RecyclerDataView createDataPresenter(DataViewBean dataViewBean, StatusRefreshLayout layout) {
        return new RecyclerDataView(dataViewBean,layout,createAdapter());
    }

    @Override
    public void onDestroy() {
        // Network callbacks that arrive after destruction find null here and skip the score
        // refresh.
        scoreModel = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder holder, int i, float v, float v1) {
        // Drops rapid repeat taps. The same guard later tests whether the touch point (v, v1) lies
        // inside the row's button.
        final ClickGuard guard = ObjectStore.getByType(ClickGuard.class);
        if(guard.isFastClick()){
            return;
        }
        final GodCellRecyclerAdapter adapter = getDataPresenter().getAdapter();
        // A missing adapter, or no item at this position, ends the click with no action.
        Object object = (adapter == null ? null : adapter.getItem(i));
        if(object == null){
            return;
        }
        // Both the bean type and the holder type must match, so the holder can be cast to reach
        // its btn field.
        if(object instanceof ScoreTaskBean && holder instanceof ScoreTaskItemCell.ViewHolder){
            final ScoreTaskBean bean = (ScoreTaskBean) object;
            final ScoreTaskItemCell.ViewHolder itemCell = (ScoreTaskItemCell.ViewHolder) holder;
            // A hit on the button runs the task. A tap anywhere else shows the task description in
            // a dialog, but only when there is a description.
            if(guard.isPointInView(itemCell.btn,v,v1)){
                handleTaskAction(bean,adapter,i);
            }else if(!TextUtils.isEmpty(bean.getDesc())){
                MessageBox.createWithTitle(getActivity(),"提示", bean.getDesc(),false).show();
            }
        }else if(object instanceof ScoreGoodsBean && holder instanceof ScoreGoodsItemCell.ViewHolder){
            final ScoreGoodsBean bean = (ScoreGoodsBean) object;
            final ScoreGoodsItemCell.ViewHolder itemCell = (ScoreGoodsItemCell.ViewHolder) holder;
           if(guard.isPointInView(itemCell.btn,v,v1)){
                ApiClient.createService(ApiService.class).convertScore(bean.getId())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<ResultModel<String>>() {

                            @Override
                            public void onNext(@NonNull ResultModel<String> resultModel) {
                                // Code 0 means the exchange succeeded: the score is fetched again
                                // and the user profile refreshed. Code 1 means too few points. Any
                                // other code shows the server message.
                                if(resultModel.getCode() == 0){
                                    ToastUtils.showNotice("商品兑换成功");
                                    if(scoreModel != null){
                                        scoreModel.fetchScore();
                                    }
                                    UserManager.getInstance().refreshUser(0L);
                                }else if(resultModel.getCode() == 1){
                                    // Confirming moves the host ScoreTaskActivity's pager to page
                                    // 0 with animation. Under any other host activity, confirming
                                    // does nothing.
                                    MessageBox.createWithTitle(ScoreDataViewFragment.this.getActivity(), "提示", "积分不足，完成任务获取更多积分?", true)
                                            .show((dialog, isSubmit) -> {
                                                FragmentActivity activity = ScoreDataViewFragment.this.getActivity();
                                                if(isSubmit && activity != null && activity instanceof ScoreTaskActivity){
                                                    ViewPager pager = ((ScoreTaskActivity) activity).pager;
                                                    if(pager != null){
                                                        pager.setCurrentItem(0,true);
                                                    }
                                                }
                                            });
                                }else {
                                    ToastUtils.showNotice(""+resultModel.getMsg());
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                // BaseObserver's own error handling runs first, then a fixed
                                // failure notice is shown.
                                super.onError(e);
                                ToastUtils.showNotice("积分兑换失败!");
                            }
                        });
            }else if(!TextUtils.isEmpty(bean.getDetails())){
               MessageBox.createWithTitle(getActivity(),"提示", bean.getDetails(),false).show();
            }
        }
    }

    /**
     * Dispatches on the task's action string. "reward" and "login" go to ScoreTaskHelper together
     * with the adapter and position, and "share" opens the share dialog. Any other action, null
     * included, does nothing.
     */
    public final void handleTaskAction(final ScoreTaskBean task, final RecyclerView.Adapter adapter, final int pos){
        if("reward".equals(task.getAction())){
            ScoreTaskHelper.reward(getActivity(),task,scoreModel, adapter, pos);
        }else if("login".equals(task.getAction())){
            ScoreTaskHelper.login(scoreModel, adapter, pos);
        }else if("share".equals(task.getAction())) {
            // 发起分享
            final LinkContent content = new LinkContent(getResources().getString(R.string.app_name),
                    "一句话，一幅图，一种心情，一个故事！超多朋友圈，QQ空间心情句子分享，快来看不看吧～",
                    "", "", System.getProperty("host.server", "https://downloads.example") + "/app/view/download.html?d=android&s=share");
            // No reward is granted here. It is granted in onShareResult, and only when the share
            // reports CODE_SUCCESS.
            new ShareMediaDialogFragment("")
                    .setCallback((type, platform, data) ->
                            onShareResult(task, adapter, pos, type, platform, data))
                    .showShare(getChildFragmentManager(), content);
        }
    }

    /**
     * Bound per share through the lambda in handleTaskAction, which passes the callback's type,
     * platform and data in as status, message and params. The task's id and score go to
     * ScoreTaskHelper.shareReward.
     */
    public final void onShareResult(final ScoreTaskBean task, final RecyclerView.Adapter adapter, final int pos, final int status, final String message, final Map params){
        Logger.log("share", status, message);
        // Only CODE_SUCCESS grants the share reward. Other result codes are just logged.
        if(status == SocialManager.Callback.CODE_SUCCESS){
            // 分享完成 执行奖励
            ScoreTaskHelper.shareReward(scoreModel, task.getId(), task.getScore(),adapter,pos);
        }
    }
}
