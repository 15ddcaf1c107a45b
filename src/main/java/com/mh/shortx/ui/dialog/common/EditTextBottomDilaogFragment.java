/*
 * Bottom-sheet dialog for typing one line of text. showEditDialog stores the listener, packs
 * title, text and hint into the arguments and shows the fragment. initView reads those arguments
 * back into the field, moves the cursor to the end and opens the keyboard after layout. onSubmit
 * hands the field's current text to the listener. Dismissing drops the listener and hides the
 * keyboard, and destruction drops the listener again.
 */
package com.mh.shortx.ui.dialog.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mh.shortx.R;
import com.mh.shortx.ui.dialog.base.TitleBottomSheetDialogFragment;

public class EditTextBottomDilaogFragment extends TitleBottomSheetDialogFragment {

  public EditText editText;
  public String text;

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    // Clearing the listener first means a submit arriving after dismissal finds no callback and
    // does nothing.
    this.callback = null;
    hideKeyboard();
    super.onDismiss(dialog);
  }

  public interface OnTextConfirmListener {

    void onTextConfirmed(String content);
  }

  public OnTextConfirmListener callback;

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_dialog_bottom_edit_text;
  }

  @Override
  public void configureDismissAnimation(BottomSheetDialog dialog) {
  }

  @Override
  public void initView(View rootView, Bundle savedInstanceState, Bundle arguments) {
    super.initView(rootView, savedInstanceState, arguments);
    editText = rootView.findViewById(R.id.editText);

    // A fragment shown without showEditDialog has no arguments, so the empty bundle makes each
    // field fall back to its default, such as an empty title and text.
    Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
    setTitle(bundle.getString("title", ""));//设置标题
    this.text = bundle.getString("text", "");
    editText.setText(this.text);
    // With saving off, restored view state does not overwrite the text just taken from the
    // arguments.
    editText.setSaveEnabled(false);
    // 设置自定义提醒属性
    editText.setHint(bundle.getString("hint", "请输入文字"));

    // Puts the cursor after the last character, at index 5 for "hello", so typing appends.
    editText.setSelection(editText.getText().length());
    // Posting waits until the field is attached, so the focus request and the showSoftInput call
    // act on a laid-out view.
    editText.post(() -> showKeyboard());
  }

  private void showKeyboard() {
    editText.requestFocus();
    InputMethodManager inputManager = (InputMethodManager) getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.showSoftInput(editText, 0);
  }

  public final void hideKeyboard() {
    // Guards calls made before initView has found the field, such as a dismiss before the view
    // exists.
    if (editText == null) {
      return;
    }
    InputMethodManager inputManager = (InputMethodManager) editText.getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
  }

  @Override
  public void onSubmit() {
    OnTextConfirmListener c = getCallback();
    if (c != null) {
      c.onTextConfirmed(editText.getText().toString());
    }
  }

  public OnTextConfirmListener getCallback() {
    return callback;
  }

  public void setCallback(OnTextConfirmListener callback) {
    this.callback = callback;
  }

  public void showEditDialog(@NonNull FragmentManager manager, String title, String text, String hint,
      OnTextConfirmListener callback) {
    setCallback(callback);
    Bundle bundle = new Bundle();
    bundle.putString("title", title);
    // A null text is stored as empty so initView always gets a string, while title and hint pass
    // through as given.
    bundle.putString("text", text == null ? "" : text);
    bundle.putString("hint", hint);
    setArguments(bundle);
    show(manager, this.getClass().getSimpleName());
    setTitle(title);
    // When the view already exists from an earlier show, the new hint and text are applied
    // directly as well as through the arguments.
    if(editText != null){
      editText.setHint(hint);
      editText.setText(this.text = text);
    }
  }

  @Override
  public void dismissAllowingStateLoss() {
    hideKeyboard();
    super.dismissAllowingStateLoss();
  }

  @Override
  public void onDestroy() {
    this.callback = null;
    super.onDestroy();
  }
}
