/*
 * A simple confirm dialog built from R.layout.dialog_messagebox, with an optional title and
 * message plus a cancel and a submit button. The static factories set visibility and text, and the
 * fluent setters return the same instance so calls can be chained. show(listener) installs the
 * single OnButtonClickListener before the dialog appears. Either button reports to that listener
 * with a flag that tells submit from cancel, and then the dialog closes.
 */
package com.mh.shortx.ui.dialog.messagebox;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mh.shortx.R;

public class MessageBox extends Dialog implements View.OnClickListener {

    /**
     * isSubmit is true only for the submit button; every other clicked view, including cancel,
     * reports false.
     */
    public interface OnButtonClickListener {
        void onButtonClick(View view, boolean isSubmit);
    }

    public OnButtonClickListener clickListener;
    public TextView titleView, messageView, cancelButton, submitButton;

    /**
     * Both buttons are wired to this dialog's onClick, so the ids looked up here must exist in the
     * layout or the setOnClickListener calls fail.
     */
    public MessageBox(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_messagebox);
        messageView = findViewById(R.id.text);
        titleView = findViewById(R.id.title);
        cancelButton = findViewById(R.id.cancel);
        submitButton = findViewById(R.id.submit);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    /**
     * With showCancel false, both the cancel button and the divider view R.id.line are hidden,
     * leaving only submit. A null or empty title hides the title view through setTitle.
     */
    public static MessageBox createWithTitle(Context context, String title, String message, boolean showCancel) {
        MessageBox messageBox = new MessageBox(context);
        messageBox.cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        messageBox.findViewById(R.id.line).setVisibility(showCancel ? View.VISIBLE : View.GONE);
        messageBox.setTitle(title).setMessage(message);
        return messageBox;
    }

    public static MessageBox create(Context context, String message, boolean showCancel) {
        return createWithTitle(context, null, message, showCancel);
    }

    /**
     * A null or empty text restores the built-in default label instead of leaving the button
     * blank; setSubmitText follows the same rule.
     */
    public MessageBox setCancelText(String text) {
        if (TextUtils.isEmpty(text)) {
            this.cancelButton.setText("取消");
        } else {
            this.cancelButton.setText(text);
        }
        return this;
    }

    public OnButtonClickListener getClickListener() {
        return clickListener;
    }

    public MessageBox setSubmitText(String text) {
        if (TextUtils.isEmpty(text)) {
            this.submitButton.setText("确认");
        } else {
            this.submitButton.setText(text);
        }
        return this;
    }

    /**
     * A null or empty message hides the view rather than showing a blank line. A non-empty value
     * makes it visible again, so the method can be called repeatedly.
     */
    public MessageBox setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            this.messageView.setVisibility(View.GONE);
        } else {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(message);
        }
        return this;
    }

    public MessageBox setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(title);
        }
        return this;
    }

    /**
     * The listener, if one is set, runs before dismiss. The dialog closes on any button click,
     * whether or not a listener exists.
     */
    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onButtonClick(view, view.getId() == R.id.submit);
        }
        dismiss();
    }

    public void setOnClickListener(OnButtonClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Replaces any listener set earlier through setOnClickListener, so only the latest one is
     * notified.
     */
    public void show(OnButtonClickListener listener) {
        setOnClickListener(listener);
        super.show();
    }
}
