/*
 * Shows a non-cancellable bottom dialog with a circular progress view, a percentage label, a
 * message and an optional cancel button. Setters called before the view exists are buffered in
 * pendingArgs and cancelListener, and onCreateView replays them once the views are found. After
 * onDestroyView nulls the view fields, setters buffer again. Progress reported by the
 * CircleProgressView updates the percentage label, and the dialog dismisses itself once progress
 * passes 99.
 */
package com.mh.shortx.module.drawing.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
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
import androidx.fragment.app.BaseDialogFragment;

import app.core.ObjectStore;
import app.platform.ClickGuard;
import progress.ProgressView;
import app.util.AppUtils;

import com.mh.shortx.R;
import com.mh.shortx.module.drawing.widget.progress.CircleProgressView;

import com.mh.shortx.common.span.SpanTextBuilder;

public class ScheduleLoadingDialogFragment extends BaseDialogFragment implements ProgressView, CircleProgressView.OnProgressChangeListener {
    public TextView cancelButton;
    public CircleProgressView progressView;
    public TextView progressText;
    public TextView messageText;
    /**
     * Holds "text", "cancel", "progress" and "duration" until the views exist; it is never
     * cleared, so a recreated view replays the last buffered values.
     */
    public final Bundle pendingArgs = new Bundle();
    public View.OnClickListener cancelListener;

    /**
     * An empty or null text hides the button, but the listener is still attached to it.
     */
    public ScheduleLoadingDialogFragment setCancelButton(String text, View.OnClickListener listener) {
        if (cancelButton != null) {
            if (TextUtils.isEmpty(text)) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setText(text);
                cancelButton.setVisibility(View.VISIBLE);
            }
            cancelButton.setOnClickListener(listener);
        } else {
            cancelListener = listener;
            pendingArgs.putString("cancel", text);
        }
        return this;
    }

    public ScheduleLoadingDialogFragment setMessageText(CharSequence text) {
        if (messageText != null) {
            messageText.setText(text);
        } else {
            // Buffered as a plain String, so any spans in a styled message set before the view
            // exists are lost.
            pendingArgs.putString("text", String.valueOf(text));
        }
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TransparentDialogFragment);
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close the dialog, matching setCancelable(false) in
        // onCreate; it ends through the cancel listener, completed progress or an explicit
        // dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        // The window spans the full width.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawing_fragment_dialog_schedule_loading, container, false);
        progressView = view.findViewById(R.id.loading);
        progressText = view.findViewById(R.id.id_progress_text);
        messageText = view.findViewById(R.id.text);
        cancelButton = view.findViewById(R.id.cancel);
        progressView.setOnProcessChangeListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Content width is the smaller screen side, capped at 360dp.
        int size = Math.min(Math.min(dm.widthPixels, dm.heightPixels), AppUtils.dpToPx(360));
        View content = view.findViewById(R.id.container);
        content.getLayoutParams().width = size;

        setMessageText(pendingArgs.getString("text"));
        setCancelButton(pendingArgs.getString("cancel"), cancelListener);
        // With nothing buffered, this starts at progress 0 with duration 0.
        updateProgress(pendingArgs.getInt("progress", 0), pendingArgs.getInt("duration", 0));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached and view fields nulled so that later setter calls fall back to
        // buffering instead of touching a destroyed view.
        if (progressView != null) {
            progressView.setOnProcessChangeListener(null);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }
        messageText = null;
        cancelButton = null;
        progressView = null;
        progressText = null;
        cancelListener = null;
        ObjectStore.getByType(ClickGuard.class).recycleViewTree(getView());
        super.onDestroyView();
    }

    @Override
    public void setMessage(CharSequence message) {
        setMessageText(message);
    }

    @Override
    public void onProgressChanged(CircleProgressView view, int progress) {
        // A value of 100 or more counts as complete and closes the dialog without updating the
        // label.
        if (progress > 99) {
            dismissAllowingStateLoss();
            return;
        }
        if (progressText != null) {
            // Example: progress 42 renders as "42" followed by a "%" drawn at 0.6 of the text
            // size.
            progressText.setText(new SpanTextBuilder(progress + "")
                    .addSpan("%", new RelativeSizeSpan(0.6f)));
        }
    }

    @Override
    public void updateProgress(int progress, int duration) {
        // A duration of -1 selects the default of 3000; other values pass through unchanged,
        // including when buffered.
        if (duration == -1) duration = 3000;
        if (progressView != null) {
            progressView.setProgress(progress, duration);
        } else {
            pendingArgs.putInt("progress", progress);
            pendingArgs.putInt("duration", duration);
        }
    }
}
