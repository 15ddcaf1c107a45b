/*
 * Lists the logged-in user's favorites, filtered by a selected favorite bucket. The title or arrow
 * opens a bucket popup, and picking a bucket calls applyBucket. applyBucket stores the bucket,
 * builds bucketParam and restarts loading, while requestLoad appends bucketParam to every page
 * request. The right button, visible only for buckets with id above 0, opens an edit or delete
 * menu. Creating, editing or deleting a bucket reloads the bucket list through FavorManager.
 */
package com.mh.shortx.ui.user.favor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.api.ApiService;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.FavorBucketBean;
import com.mh.shortx.ui.dialog.favor.FavorBucketEditDialog;
import com.mh.shortx.ui.template.base.BaseDataViewActivity;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;

import app.feeds.ToastUtils;

import app.loader.PagedDataLoader;

import app.favor.FavorOperationTask;

import app.feed.FavorManager;

import java.util.ArrayList;
import java.util.List;

import player.MainManager;

import network.ApiClient;

import app.ui.favor.FavorBucketPopup;

import app.user.UserManager;

/**
 * 显示收藏夹内容
 */
public class UserFavorActivity extends BaseDataViewActivity implements View.OnClickListener {
    public TextView titleView;
    public TextView rightButton;
    public ImageView moreView;
    /**
     * The bucket currently shown, which is null until the first applyBucket.
     */
    public FavorBucketBean bucket;
    /**
     * An extra query string that requestLoad appends to every list request for the current bucket.
     */
    public String bucketParam;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        // Without an Activity context the intent needs FLAG_ACTIVITY_NEW_TASK to be started.
        MainManager.getInstance().notifyNavigation();
        boolean isActivity = context instanceof Activity;
        Intent intent = new Intent(context, UserFavorActivity.class);
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return com.mh.shortx.R.layout.activity_select_data_view;
    }

    @Override
    public void onClick(View v) {
        if (com.mh.shortx.R.id.left == v.getId()) {
            finish();
        } else if (v.getId() == com.mh.shortx.R.id.id_btn_right) {
            long uid = UserManager.getInstance().getUid();
            // A uid below 1 is treated as not logged in, so a login check starts and the menu is
            // not shown.
            if (uid < 1) {
                UserAuthorizeActivity.checkLogin(this, null);
                ToastUtils.showNotice("请登陆后操作！");
                return;
            }
            List<ItemMenuDialogFragment.MenuItem> items = new ArrayList<>();
            items.add(new ItemMenuDialogFragment.MenuItem("edit", "编辑收藏夹"));
            items.add(new ItemMenuDialogFragment.MenuItem("delete", "删除收藏夹"));
            ItemMenuDialogFragment.showMenu(getSupportFragmentManager(), items, (view, checked, key) -> {
                // The uid read at click time is handed on to the delete operation.
                onBucketMenuAction(uid, view, checked, key);
            });
        } else if (v.getId() == com.mh.shortx.R.id.title || v.getId() == com.mh.shortx.R.id.more) {
            // A hidden arrow means no bucket popup is offered.
            if (moreView.getVisibility() == View.GONE) {
                return;
            }
            // The arrow stays flipped while the popup is open, and the dismiss listener turns it
            // back.
            moreView.setRotation(180);
            new FavorBucketPopup(UserFavorActivity.this)
                    .setDismissListener(this::resetArrow)
                    .showAt((View) titleView.getParent(), this::onBucketPicked);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = findViewById(R.id.title);
        rightButton = findViewById(com.mh.shortx.R.id.id_btn_right);
        // If the layout has no title view, no listeners are set and no initial bucket is applied.
        if (titleView == null) {
            return;
        }
        findViewById(R.id.left).setOnClickListener(this);
        moreView = findViewById(com.mh.shortx.R.id.more);
        titleView.setText("我的收藏");
        titleView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Applies the default bucket (id 0), which hides the right button.
        applyBucket(null);
    }

    private void resetArrow() {
        moreView.setRotation(0);
    }

    private void onBucketPicked(@Nullable FavorBucketBean item) {
        // A null pick from the popup means "create a new bucket", so the edit dialog opens without
        // a bucket.
        if (item == null) {
            new FavorBucketEditDialog().showWithCallback(getSupportFragmentManager(),
                    null, UserFavorActivity::onBucketCreated);
        } else {
            applyBucket(item);
        }
    }

    private static void onBucketCreated(Long bucketId) {
        // Only a positive id counts as created, and it triggers a reload of the bucket list.
        if (bucketId > 0) {
            FavorManager.loadFavorBuckets(null);
        }
    }


    private void applyBucket(FavorBucketBean bean) {
        if (bean == null) {
            bean = new FavorBucketBean(0, "我的收藏", "");
        }
        //应用变更
        if (bean.equals(bucket)) {
            // Re-picking the bucket already shown, as judged by equals, causes no reload.
            return;
        }
        bucket = bean;
        //bid=1 筛选
        bucketParam = bucket.getId() > 0 ? "bid=" + bean.getId() : "";
        // With id 7 and param "sort=new", bucketParam becomes "bid=7&sort=new".
        if (!TextUtils.isEmpty(bucket.getParam())) {
            bucketParam += "&" + bucket.getParam();
        }
        // Only real buckets (id above 0) can be edited or deleted.
        rightButton.setVisibility(bucket.getId() > 0 ? View.VISIBLE : View.GONE);
        titleView.setText(TextUtils.isEmpty(bucket.getName()) ? "我的收藏" : bucket.getName());
        // Before the data presenter exists, only the fields and the title are updated.
        if (getDataPresenter() == null) {
            return;
        }
        if (getDataPresenter().getContentView() != null) {
            // The order here is scroll to the top, disable load-more, drop the previous bucket's
            // items, then start a fresh load.
            getDataPresenter().getContentView().smoothScrollToPosition(0);
        }

        // Load-more stays off until the refresh's first page reports more (a load-more now would be refused).
        if (getDataPresenter().getLoadmodeHelper() != null) {
            getDataPresenter().getLoadmodeHelper().setEnabled(false);
        }

        if (getDataPresenter().getAdapter() != null) {
            getDataPresenter().getAdapter().clearAll(true);
        }
        getDataPresenter().startLoading();
    }

    @Override
    public void requestLoad(PagedDataLoader loader, String api, boolean enable, int page, int limit, String maxorid) {
        if (loader != null) {
            // For example, api "app/lists/user?view=favor&id=5" with bucketParam "bid=7" requests
            // "app/lists/user?view=favor&id=5&bid=7".
            loader.startLoad(api + (TextUtils.isEmpty(bucketParam) ? "" : "&" + bucketParam), enable, page, limit, maxorid);
        }
    }

    private void onBucketMenuAction(long uid, View view, boolean checked, String key) {
        if ("delete".equals(key)) {
            // The negative button carries the delete action and the positive one dismisses. The
            // delete result goes to FavorOperationTask together with the uid and onBucketDeleted.
            new AlertDialog.Builder(hostActivity)
                    .setMessage("是否删除" + (bucket != null ? bucket.getName() : "") + "这个收藏夹及收藏夹的内容?")
                    .setNegativeButton("立即删除", (dialog, which) -> {
                        ApiClient.createService(ApiService.class).operateFavorBucket(bucket.getId(), "delete", "")
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new FavorOperationTask(uid, this::onBucketDeleted));
                    })
                    .setPositiveButton("取消", UserFavorActivity::onNoOpClick)
                    .show();
        } else if ("edit".equals(key)) {
            // The edit dialog receives the current bucket, and onBucketEdited handles the returned
            // id.
            new FavorBucketEditDialog().showWithCallback(getSupportFragmentManager(),
                    bucket, this::onBucketEdited);
        }
    }

    private static void onNoOpClick(DialogInterface dialog, int which) {
    }

    private void onBucketEdited(Long bucketId) {
        if (bucketId > 0) {
            // On success the title is re-read from the current bucket's name and the bucket list
            // is reloaded.
            if (titleView != null && bucket != null) {
                titleView.setText(TextUtils.isEmpty(bucket.getName()) ? "我的收藏" : bucket.getName());
            }
            FavorManager.loadFavorBuckets(null);
        }
    }


    private void onBucketDeleted(Long bucketId) {
        // After a deletion succeeds, the page falls back to the default bucket.
        if (bucketId != null && bucketId > 0) {  //删除成功
            FavorManager.loadFavorBuckets(null); //更新分类列表
            ToastUtils.showNotice("收藏夹删除成功!");
            applyBucket(null); //进入默认界面
        }
    }

    @Override
    public boolean shouldInit(Bundle savedInstanceState) {
        // A logged-out user stops initialization here without calling the base class.
        if (!UserManager.getInstance().isLoggedIn()) {
            return false;
        }
        // bucketParam is cleared before base initialization so that the first requests carry no
        // bucket filter. The bucket list is also preloaded for the popup.
        bucketParam = "";
        FavorManager.loadFavorBuckets(null);
        return super.shouldInit(savedInstanceState);
    }

    /**
     * A new bean is built on each call, and its URL embeds the uid current at that moment.
     */
    @Override
    public DataViewBean getDataBean() {
        //favor 收藏,
        return new DataViewBean("user_favor", "我的收藏", "app/lists/user?view=favor&id=" + UserManager.getInstance().getUid(), new int[]{
                101, 201, 102, 103, 10
        }, false, true, true, 1, false, "还没收藏过动态呢", "到底了，没有更多了～", 1);
    }
}
