/*
 * Shows a drop-down popup that lists favor buckets so the user can pick one or ask for a new one.
 * The constructor builds the list, registers loading, empty and error pages and shows loading,
 * then passes the popup itself to FavorManager.loadFavorBuckets. The result comes back through
 * accept, which rebuilds the adapter's items. showAt stores the callback that item clicks and the
 * add button report to, so loading can finish before or after the popup is shown. A click that
 * arrives before showAt has set a callback only dismisses the popup.
 */
package app.ui.favor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.FavorBucketBean;
import com.mh.shortx.module.bean.user.UserDetailBean;

import java.util.ArrayList;

import tabs.TabContainer;

import app.statepage.StatePageView;

import app.font.FontCache;

import app.core.ObjectStore;

import adapter.FavorBucketAdapter;

import app.user.UserManager;

import app.platform.ClickGuard;

import functional.NamedConsumer;

import app.feed.FavorManager;

public class FavorBucketPopup extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener, NamedConsumer<ArrayList<FavorBucketBean>>
{
    public FavorBucketAdapter adapter;
    public NamedConsumer<FavorBucketBean> callback;
    public View contentView;
    public TabContainer statusLayout;
    public ListView listView;

    public FavorBucketPopup(Context context)
    {
        // The layout is inflated with no parent, so its root layout params are not applied; the
        // popup's size comes from the width and height set below.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_favor_bucket, null);
        setContentView(contentView);
        //窗口的宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //窗口高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // A non-null background is needed because PopupWindow on older platform versions only
        // handles outside touches when a background drawable is set.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.up_to_bottom_popwin_anim_style);

        listView = contentView.findViewById(R.id.listView);
        // The adapter starts without data; accept fills its item list.
        adapter = new FavorBucketAdapter(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        statusLayout = contentView.findViewById(cn.quavatro.ui.R.id.statusLayout);
        // Each page is registered under a name that switchTo uses later to select it.
        statusLayout.addView("loading", StatePageView.createPage("loading", 0xAAFFFFFF));
        statusLayout.addView("empty", StatePageView.createPage("empty", 0xAAFFFFFF));
        statusLayout.addView("error", StatePageView.createPage("error", 0xAAFFFFFF));

        TextView add = contentView.findViewById(R.id.id_put);
        FontCache.getInstance().setTypeface(add,"iconfont");
        // The icon glyph from the iconfont typeface is placed in front of the label.
        add.setText(context.getResources().getString(R.string.icon_new_bucket) + " 新建收藏夹");
        add.setOnClickListener(this);

        statusLayout.switchTo("loading");

        // The loading page is shown first because the load result arrives later through accept.
        FavorManager.loadFavorBuckets(this);
    }

    /**
     * Returns this so the call can be chained with showAt.
     */
    public FavorBucketPopup setDismissListener(OnDismissListener onDismissListener)
    {
        super.setOnDismissListener(onDismissListener);
        return this;
    }

    /**
     * The callback is replaced on every call, even when the popup is already showing and no new
     * show happens.
     */
    public void showAt(View anchor, NamedConsumer<FavorBucketBean> callback)
    {
        this.callback = callback;
        if(!isShowing()){
            this.showAsDropDown(anchor);
        }
    }

    @Override
    public void onClick(View v)
    {
        // A rapid repeat click is ignored entirely: no callback and no dismiss.
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
            return;
        }
        if(callback != null) {
            // Passing null lets the callback tell the add button apart from a chosen bucket.
            callback.accept(null);
        }
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
            return;
        }
        if(adapter != null) {
            if(callback != null) {
                // position indexes the list rebuilt in accept, where position 0 is always the
                // fixed first entry.
                callback.accept(adapter.getItem(position));
            }
            dismiss();
        }
    }

    @Override
    public void accept(ArrayList<FavorBucketBean> favorBucketBeans)
    {
        if(adapter == null){
            return;
        }
        if(statusLayout != null){
            statusLayout.switchTo("");
        }
        // The list is rebuilt from scratch. For example, two loaded buckets and an old_id of 5
        // give four rows: the id 0 entry, the two buckets, and the id -1 entry with "old_id=5". A
        // null list with no old_id leaves only the id 0 entry.
        adapter.getItems().clear();
        adapter.getItems().add(new FavorBucketBean(0, "我的收藏", ""));
        if(favorBucketBeans != null) {
            adapter.getItems().addAll(favorBucketBeans);
        }
        UserDetailBean detail = UserManager.getInstance().getUserDetail();
        if(detail != null && detail.getOld_id() > 0){
            adapter.getItems().add(new FavorBucketBean(-1, "旧版本收藏", "old_id="+detail.getOld_id()));
        }
        adapter.notifyDataSetChanged();
    }
}
