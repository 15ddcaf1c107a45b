/*
 * Shows a frameless agreement dialog in which the user must tick a checkbox-style line before the
 * agree button reports consent. The tick state lives in radioView's selected flag:
 * updateAgreementState rebuilds its text with a ticked or unticked icon plus clickable agreement
 * links and sets that flag, and onClick reads it. Tapping agree while unticked shows a hint and
 * shakes the line instead of closing. Agree when ticked reports true and disagree reports false,
 * and both then dismiss, which clears the callback so it fires at most once. Back keys and outside
 * taps are ignored.
 */
package com.mh.shortx.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mh.shortx.R;
import com.mh.shortx.common.other.UrlClickableSpan;

import com.mh.shortx.common.span.SpanTextBuilder;

import app.feeds.ToastUtils;

import app.font.FontCache;

public class PermissionsFragmentDaialog extends BaseDialogFragment implements View.OnClickListener {

    public TextView radioView;
    public ResultCallback callback;

    /**
     * Returns early if onViewCreated has not yet found the view. The icon strings render as glyphs
     * only because radioView uses the icon font set in onViewCreated.
     */
    private void updateAgreementState(boolean isAgree) {
        if (null == radioView) {
            return;
        }

        SpanTextBuilder builder = new SpanTextBuilder();
        if (isAgree) {
            builder.appendStyled(getResources().getString(R.string.icon_xuanze), new ForegroundColorSpan(ContextCompat.getColor(getContext().getApplicationContext(), R.color.colorAccent)));
        } else {
            builder.appendStyled(getResources().getString(R.string.icon_unxuanze), new ForegroundColorSpan(ContextCompat.getColor(getContext().getApplicationContext(), R.color.colorFooterText)));
        }

        builder.append(" 我已阅读并同意 ");
        // Each link's address is the "host.server" system property, or its default, followed by a
        // fixed path.
        builder.appendStyled("用户协议", new UrlClickableSpan("用户协议", System.getProperty("host.server", "https://policy.example") + "/app/view/user_agreement.html"), new ForegroundColorSpan(ContextCompat.getColor(getContext().getApplicationContext(), R.color.colorAccent)));
        builder.append(" 及 ");
        builder.appendStyled("隐私协议", new UrlClickableSpan("隐私协议", System.getProperty("host.server", "https://policy.example") + "/app/view/privacy.html"), new ForegroundColorSpan(ContextCompat.getColor(getContext().getApplicationContext(), R.color.colorAccent)));
        radioView.setText(builder);
        radioView.setSelected(isAgree);
    }

    public static void showPermissionsDialog(FragmentActivity context, ResultCallback callback) {
        if (null == context) {
            return;
        }

        PermissionsFragmentDaialog dialogFragment = new PermissionsFragmentDaialog();
        dialogFragment.setCallback(callback);
        dialogFragment.show(context.getSupportFragmentManager(), "PermissionsFragmentDaialog");
    }

    /**
     * Moves the view up to 3 px right and down. CycleInterpolator(10) repeats that movement 10
     * times in 800 ms, about 80 ms per swing.
     */
    private void shakeView(View view){
        if (null == view){
            return;
        }
        TranslateAnimation trans = new TranslateAnimation(0.0F, 3.0F, 0.0F, 3.0F);
        trans.setInterpolator(new CycleInterpolator(10.0F));
        trans.setDuration(800);
        view.startAnimation(trans);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dismissAllowingStateLoss() {
        callback = null;
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Example: with the box unticked, tapping agree shows the hint and returns. After one tap
        // on the line the box is ticked, and agree then calls onResult(true). Disagree never
        // checks the tick and reports false.
        if (R.IdRes2.id_radio == v.getId()) {
            updateAgreementState(!radioView.isSelected());
            return;
        }else if(R.IdRes2.id_btn_agree == v.getId() && !radioView.isSelected()){
            ToastUtils.showHint("请同意并勾选用户协议及隐私协议");
            shakeView(radioView);
            return;
        }

        if (null != callback) {
            callback.onResult(v.getId() != R.IdRes2.id_btn_disagree);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_FRAME leaves all framing and background to the inflated layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permissions, container);
    }

    @Override
    public void onDestroy() {
        // The callback is also cleared here, so it is not kept if the fragment is destroyed
        // without passing through dismissAllowingStateLoss.
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Outside taps are ignored here, and through interceptKey every key event is kept from
        // closing the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener((di, i, event) -> interceptKey(di, i, event));
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        int[] children = new int[]{R.IdRes2.id_btn_agree, R.IdRes2.id_btn_disagree};
        for (int index = 0; index < children.length; index++) {
            v.findViewById(children[index]).setOnClickListener(this);
        }

        // The whole line is clickable to toggle the tick, and its link spans are handled by the
        // movement method. It starts unticked, so agree is blocked until the user ticks it.
        radioView = v.findViewById(R.IdRes2.id_radio);
        FontCache.getInstance().setTypeface(radioView, "iconfont");
        radioView.setMovementMethod(LinkMovementMethod.getInstance());
        radioView.setOnClickListener(this);
        updateAgreementState(false);
    }

    public interface ResultCallback {
        /**
         * True only when the agree button is tapped with the box ticked.
         */
        void onResult(boolean isAgree);
    }

    // Consumes every key event, so the dialog cannot be closed with the back key.
    public static boolean interceptKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }

}
