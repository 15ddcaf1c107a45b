/*
 * Dialog listing favourite buckets so the user can pick one. initView builds the list and a
 * loading page, then asks FavorManager to load buckets with this dialog as the receiver. accept
 * then fills the adapter with a fixed first entry plus the loaded items and leaves the loading
 * state. Tapping a row passes its id to the callback, the new-bucket button passes -1, and the
 * back button passes nothing. Any click that gets past the fast-click guard closes the dialog.
 * showWithCallback sets the callback and dismissal clears it.
 */
package com.mh.shortx.ui.dialog.favor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.FavorBucketBean;
import com.mh.shortx.ui.dialog.base.BaseDialogFragment;

import java.util.ArrayList;

import app.font.FontCache;

import app.core.ObjectStore;

import app.platform.ClickGuard;

import functional.NamedConsumer;

import app.feed.FavorManager;

import app.statepage.StatePageView;

import tabs.TabContainer;

import adapter.FavorBucketAdapter;

public class FavorBucketDialog extends BaseDialogFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener, NamedConsumer<ArrayList<FavorBucketBean>> {

  public TabContainer statusLayout;
  public ListView listView;
  public FavorBucketAdapter adapter;
  public NamedConsumer<Long> callback;

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_dialog_favor_bucket;
  }

  @Override
  public void onViewReady(View rootView, Bundle savedInstanceState, Bundle arguments) {
  }

  @Override
  public void initView(View rootView, Bundle savedInstanceState, Bundle arguments) {
    this.statusLayout = rootView.findViewById(R.id.statusLayout);
    this.listView = rootView.findViewById(R.id.listView);
    rootView.findViewById(R.id.back).setOnClickListener(this);
    TextView textView = rootView.findViewById(R.id.id_put);
    FontCache.getInstance().setTypeface(textView, "iconfont");
    textView.setText(getResources().getString(R.string.icon_new_bucket) + " 新建");
    textView.setOnClickListener(this);
    listView.setOnItemClickListener(this);
    // The adapter starts empty, and accept fills its own item list later.
    this.adapter = new FavorBucketAdapter(null);
    listView.setAdapter(adapter);
    this.statusLayout.addView("loading",
        StatePageView.createPage("loading", 0xAAFFFFFF));
    this.statusLayout.switchTo("loading");
    // The result arrives later through accept, because this dialog is passed as the consumer.
    FavorManager.loadFavorBuckets(this);
  }

  @Override
  public void configureWindow(WindowManager.LayoutParams layoutParams, DisplayMetrics metrics) {
    super.configureWindow(layoutParams, metrics);
    // The height is 96% of the shorter screen side: 0.96 × 1080 = 1036.8, truncated to 1036 px on
    // a 1080×2340 display, so it fits in either orientation.
    layoutParams.height = (int) (0.96F * Math.min(metrics.widthPixels, metrics.heightPixels));
  }

  @Override
  public void accept(ArrayList<FavorBucketBean> items) {
    // 检查 adapter 是否仍然有效
    if (adapter == null) {
      return;
    }
    // 检查 statusLayout 是否仍然有效
    if (statusLayout != null) {
      // Leaves the "loading" state entered in initView.
      statusLayout.switchTo("");
    }
    // Clearing first makes a repeated load replace the list instead of appending to it. The fixed
    // default entry stays at position 0 even when items is null.
    adapter.getItems().clear();
    adapter.getItems().add(new FavorBucketBean(0, "默认收藏夹", ""));
    if (items != null) {
      adapter.getItems().addAll(items);
    }
    adapter.notifyDataSetChanged();
  }

  public boolean showWithCallback(@NonNull FragmentManager manager, NamedConsumer<Long> c) {
    this.callback = c;
    super.show(manager, FavorBucketDialog.class.getSimpleName());
    return true;
  }

  @Override
  public void onClick(View v) {
    // A click inside the guard's interval is ignored entirely, without dismissing.
    if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
      return;
    }
    int i = v.getId();
    if (i == R.id.id_put) {
      if (this.callback != null) {
        // The new-bucket button passes -1 instead of a row id.
        this.callback.accept(-1L);
      }
    }
    // Reached for both the back and new-bucket buttons, so back only closes.
    dismissAllowingStateLoss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonFragmentDialog);
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    // Once the callback is dropped, a click handled after closing reports nothing.
    this.callback = null;
    super.onDismiss(dialogInterface);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
      return;
    }
    if (this.callback != null) {
      // ListView supplies the adapter's getItemId for the tapped row as id.
      this.callback.accept(id);
    }
    // 选择项目时直接关闭
    dismissAllowingStateLoss();
  }
}
