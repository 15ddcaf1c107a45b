/*
 * Bottom-sheet form for creating or editing a favourite bucket. showWithCallback refuses when the
 * user is not logged in; otherwise it stores the bucket and callback and shows the sheet. initView
 * finds the views and adds state pages, then refreshViews fills the title, switch and name from
 * the bucket or with create defaults. The done button or the keyboard's done action calls submit,
 * which checks the name, confirms login and sends the request. The id comes back through accept,
 * which copies the edits into the bucket, reports the id and closes on success. submit refuses
 * while the loading page is showing.
 */
package com.mh.shortx.ui.dialog.favor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.widget.SwitchButton;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.FavorBucketBean;
import com.mh.shortx.ui.dialog.base.BaseBottomSheetDialogFragment;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import app.feeds.ToastUtils;

import org.json.JSONObject;

import app.core.ObjectStore;

import app.platform.ClickGuard;

import functional.NamedConsumer;

import network.ApiClient;

import app.api.ApiService;

import app.favor.FavorOperationTask;

import app.statepage.StatePageView;

import tabs.TabContainer;

import app.user.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 创建或修改收藏夹弹窗
 */
public class FavorBucketEditDialog extends BaseBottomSheetDialogFragment implements
    View.OnClickListener, TextWatcher, NamedConsumer<Long>, TextView.OnEditorActionListener {

  /**
   * A null bucket, or one with an id below 1, means a new bucket is created.
   */
  public FavorBucketBean bucket;

  /**
   * Receives the positive id from accept and is cleared on dismiss.
   */
  public NamedConsumer<Long> callback;
  public TabContainer statusLayout;
  public TextView titleView;
  public TextView doneButton;
  public TextView numberText;

  public EditText nameEdit;
  public SwitchButton statusSwitch;

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_dialog_edit_favor_bucket;
  }

  @Override
  public void initView(View rootView, Bundle savedInstanceState, Bundle arguments) {
    this.statusLayout = rootView.findViewById(R.id.statusLayout);
    titleView = rootView.findViewById(R.id.title);
    doneButton = rootView.findViewById(R.id.id_done);
    numberText = rootView.findViewById(R.id.num);

    nameEdit = rootView.findViewById(R.id.name);
    statusSwitch = rootView.findViewById(R.id.status);

    statusLayout.addView("loading",
        StatePageView.createPage("loading", 0xAAFFFFFF));
    statusLayout.addView("empty",
        StatePageView.createPage("empty", 0xAAFFFFFF));
    statusLayout.addView("error",
        StatePageView.createPage("error", 0xAAFFFFFF));

    // 设置点击监听器
    rootView.findViewById(R.id.back).setOnClickListener(this);
    doneButton.setOnClickListener(this);

    // With saving off, a restored name does not override the one refreshViews sets.
    nameEdit.setSaveEnabled(false);
    nameEdit.addTextChangedListener(this);
    // Needed here because the call in showWithCallback ran before these views existed and stopped
    // at its null guard.
    refreshViews();
    nameEdit.setOnEditorActionListener(this);
    // Runs once the main queue is idle, after layout. focusNameInput returns false, so the idle
    // handler is removed after a single run.
    Looper.myQueue().addIdleHandler(() -> focusNameInput());
  }

  public final boolean focusNameInput() {
    if (nameEdit != null) {
      nameEdit.setFocusable(true);
      nameEdit.setFocusableInTouchMode(true);
      nameEdit.requestFocus();
      InputMethodManager inputManager =
          (InputMethodManager) getContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.showSoftInput(nameEdit, 0);
    }
    return false;
  }

  @Override
  public void accept(Long aLong) {
    // The loading state is left for every result, so a failed request (null or non-positive id)
    // allows submitting again while the sheet stays open.
    statusLayout.switchTo("");

    // Only a positive id counts as success: 42 updates the bucket, reports and closes, while 0 or
    // -1 leaves the form open.
    if (aLong != null && aLong > 0) {
      if (bucket != null && nameEdit != null) {
        // Writes the submitted values into the bucket object passed to showWithCallback, so that
        // object reflects the edit.
        bucket.setName(nameEdit.getText().toString());
        if (statusSwitch != null) {
          bucket.setStatus(statusSwitch.isChecked());
        }
      }

      if (callback != null) {
        callback.accept(aLong);
      }

      dismissAllowingStateLoss();
    }
  }

  public final void submit() {
    if (nameEdit == null) {
      return;
    }
    String name = nameEdit.getText() == null ? "" : nameEdit.getText().toString();
    if (TextUtils.isEmpty(name)) {
      ToastUtils.showHint("请输入收藏夹名称");
      nameEdit.setFocusable(true);
      nameEdit.setFocusableInTouchMode(true);
      nameEdit.requestFocus();
      return;
    }
    // Blocks a second request while one is in flight, since the loading state lasts until accept
    // runs.
    if ("loading".equals(statusLayout.status())) {
      ToastUtils.showHint("请勿频繁操作!");
      return;
    }
    HashMap<String, String> map = new HashMap<>();
    map.put("name", name);
    if (statusSwitch != null) {
      // Status is sent as "1" or "0", and the key is omitted when the switch is missing.
      map.put("status", statusSwitch.isChecked() ? "1" : "0");
    }
    // Submission waits for authorization. submitBucket ignores a null or invalid token and shows
    // the loading state only once it sends.
    UserAuthorizeActivity.checkLogin(this.getContext(), token -> {
      submitBucket(map, token);
    });
  }

  public final void submitBucket(HashMap<String, String> map, UserToken token) {
    if (token == null || !token.isValid()) {
      return;
    }
    statusLayout.switchTo("loading");
    // An id above 0 sends "post" for an existing bucket; otherwise id 0 and "put" create one. The
    // map becomes a JSON body such as {"name":"Books","status":"1"}. The request runs on the IO
    // scheduler, the result is observed on the main thread, and this dialog is given to
    // FavorOperationTask as the consumer.
    ApiClient.createService(ApiService.class)
        .operateFavorBucket((bucket != null ? bucket.getId() : 0),
            bucket != null && bucket.getId() > 0 ? "post" : "put",
            new JSONObject(map).toString())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new FavorOperationTask(token.getUid(), this));
  }

  public final void updateDoneState() {
    if (nameEdit == null || doneButton == null || numberText == null) {
      return;
    }
    // A null text counts as length 0, so the done button is enabled only for a non-empty name.
    int l = nameEdit.getText() == null ? 0 : nameEdit.getText().length();
    if (l > 0) {
      doneButton.setEnabled(true);
      doneButton.setTextColor(getResources().getColor(R.color.colorAccent));
    } else {
      doneButton.setEnabled(false);
      doneButton.setTextColor(0xFFD1D1D1);
    }
    // The counter shows the length over 12, e.g. "5/12".
    numberText.setText(l + "/12");
  }

  public final void refreshViews() {
    if (this.titleView == null || statusSwitch == null || nameEdit == null) {
      return;
    }
    // An id below 1 is treated as a create: title "创建收藏夹", switch on and an empty name.
    if (this.bucket == null || this.bucket.getId() < 1) {
      this.titleView.setText("创建收藏夹");
      statusSwitch.setChecked(true);
      nameEdit.setText("");
    } else {
      this.titleView.setText("编辑收藏夹");
      statusSwitch.setChecked(this.bucket.isStatus());
      nameEdit.setText(TextUtils.isEmpty(bucket.getName()) ? "" : this.bucket.getName());
    }
    // Brings the done button and counter in line with the name just set.
    updateDoneState();
  }

  public boolean showWithCallback(@NonNull FragmentManager manager, FavorBucketBean bucket,
      NamedConsumer<Long> callback) {
    // Login is checked before anything is stored, so a refused call returns false and keeps the
    // previous bucket and callback.
    if (!UserManager.getInstance().isLoggedIn()) {
      ToastUtils.showMessageShort("请登陆后操作!");
      return false;
    }
    this.bucket = bucket;
    this.callback = callback;
    // On a reused dialog whose views exist, this refills them for the new bucket; on first show it
    // returns early and initView does it instead.
    refreshViews();
    super.show(manager, FavorBucketEditDialog.class.getSimpleName());
    return true;
  }

  @Override
  public void onClick(View v) {
    // A rapid repeat click is ignored.
    if (ObjectStore.getByType(ClickGuard.class).checkFastClick()) {
      return;
    }
    int i = v.getId();
    if (i == R.id.back) {
      dismissAllowingStateLoss();
    } else if (i == R.id.id_done) {
      submit();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Tapping outside does not close the sheet; it closes through back, a successful save, or
    // another dismiss call.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    // A result that arrives after dismissal still updates the bucket but reports to no one.
    this.callback = null;
    super.onDismiss(dialogInterface);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    updateDoneState();
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the done IME action submits, and returning false leaves the event unconsumed so the
    // editor's default handling still applies.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      submit();
    }
    return false;
  }
}
