package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import android.util.Log;

/**
 * Builds and shows a modal alert dialog whose buttons appear only when both a label and a listener
 * are given. showDialog gets a builder from createAlertBuilder, adds the title and message, then
 * leaves the buttons as the only way to close the dialog.
 */
public class DialogUtils {
  public static AlertDialog.Builder createAlertBuilder(Context context, String title,
      String negative, DialogInterface.OnClickListener negativeListener, String positive,
      DialogInterface.OnClickListener positiveListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // An empty label or a null listener drops that button entirely, so passing null on both sides
    // yields a dialog with no buttons.
    if (!TextUtils.isEmpty(positive) && positiveListener != null) {
      builder.setPositiveButton(positive, positiveListener);
    }
    if (!TextUtils.isEmpty(negative) && (negativeListener != null)) {
      builder.setNegativeButton(negative, negativeListener);
    }
    return builder;
  }

  public static Dialog showDialog(Context context, String title, String message, String negative,
      DialogInterface.OnClickListener negativeListener, String positive,
      DialogInterface.OnClickListener positiveListener) {
    AlertDialog.Builder builder =
        createAlertBuilder(context, title, negative, negativeListener, positive, positiveListener);
    builder.setTitle(title);
    builder.setMessage(message);
    Dialog dialog = builder.create();
    // Touches outside the window are ignored, so the dialog is not cancelled by them.
    dialog.setCanceledOnTouchOutside(false);
    // Consume the back key so the dialog can only be closed through its buttons.
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
          return true;
        }
        return false;
      }
    });
    try {
      // Any failure while showing is logged at debug level and swallowed, and the dialog is still
      // returned, possibly not on screen.
      dialog.show();
    } catch (Throwable e) {
      Log.d("mspl", "showDialog ", e);
    }
    return dialog;
  }
}
