/*
 * Shows a dialog with a privacy and permission notice that cannot be cancelled, and reports the
 * user's choice once. showPermissionDialog creates the fragment, stores the consumer and shows it.
 * The two buttons route to onClick, which passes true for the submit button and false for cancel,
 * then dismisses. Every dismissal goes through dismissAllowingStateLoss, which drops the consumer,
 * so later clicks or dismissals do not call it again. onViewCreated builds the notice text from
 * clickable spans that open agreement pages, each address formed from the "host.server" system
 * property (or its default) plus a fixed path.
 */
package com.mh.shortx.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mh.shortx.R;

import com.mh.shortx.common.span.SpanTextBuilder;

import app.core.ObjectStore;

import app.platform.ClickGuard;

import app.util.AppUtils;

import functional.NamedConsumer;

import navigation.PageRouter;

import shadow.RoundRectDrawable;

public class PermissionDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Becomes null once the dialog dismisses, and onClick checks for null before use.
     */
    public NamedConsumer<Boolean> callback;

    /**
     * Does nothing for a null activity, so in that case the consumer is never called. The tag lets
     * the fragment manager find this instance.
     */
    public static void showPermissionDialog(FragmentActivity activity, NamedConsumer<Boolean> callback) {
        if (null == activity) {
            return;
        }

        PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
        dialogFragment.setCallback(callback);
        dialogFragment.show(activity.getSupportFragmentManager(), "PermissionDialogFragment");
    }

    public void setCallback(NamedConsumer<Boolean> callback) {
        this.callback = callback;
    }

    /**
     * Routed to the state-loss variant so that dismissing after the host has saved its state does
     * not throw, and so that the consumer is cleared on this path too.
     */
    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        callback = null;
        super.dismissAllowingStateLoss();
    }

    /**
     * Example: tapping submit calls accept(true) and tapping cancel calls accept(false). The
     * dismissal that follows nulls the consumer, so a second quick tap reports nothing.
     */
    @Override
    public void onClick(View v) {
        if (null != callback) {
            callback.accept(v.getId() == R.id.submit);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);
        // Together with setCanceledOnTouchOutside(false) below, back presses and outside taps
        // cannot close the dialog, so only the two buttons can.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before the dialog shows its content, because window features cannot be
        // requested after that.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_permission, container, false);
        // The rounded background has a 12 dp radius in the primary color, converted to pixels for
        // the current display. The view is inflated with attachToRoot false because the dialog
        // attaches it itself.
        rootView.setBackground(new RoundRectDrawable(AppUtils.dpToPx(12.0F), getResources().getColor(R.color.colorPrimary)));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Hands the view tree to the shared click guard before the superclass teardown runs.
        ObjectStore.getByType(ClickGuard.class).recycleViewTree(getView());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Both buttons share this fragment as their listener, and onClick tells them apart by id.
        int[] children = new int[]{R.id.cancel, R.id.submit};
        for (int index = 0; index < children.length; index++) {
            v.findViewById(children[index]).setOnClickListener(this);
        }

        TextView textView = v.findViewById(R.id.text);
        SpanTextBuilder stb = new SpanTextBuilder("请您使用前充分阅读并理解一句话心情语录");
        stb.appendStyled("《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The page address is read when the link is tapped, so a "host.server" property
                // set later still takes effect. The last argument is the page title.
                PageRouter.openPageWithTitle(getActivity(), System.getProperty("host.server", "https://policy.example") + "/app/view/user_agreement.html", "用户协议");
            }
        }, new ForegroundColorSpan(Color.BLUE));
        stb.append(" 及 ");
        stb.appendStyled("《隐私协议》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PageRouter.openPageWithTitle(getActivity(), System.getProperty("host.server", "https://policy.example") + "/app/view/privacy.html", "隐私协议");
            }
        }, new ForegroundColorSpan(Color.BLUE));
        stb.append("，其中明确介绍在使用中我们收集、处理您个人信息的情况。如果您未满14周岁，请通知您的监护人共同阅读我们的");
        stb.appendStyled("《未成年人信息处理规则》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PageRouter.openPageWithTitle(getContext(), System.getProperty("host.server", "https://policy.example") + "/app/view/children_sprivacy.html", "未成年人信息处理规则");
            }
        }, new ForegroundColorSpan(Color.BLUE));
        stb.append("，务必征得您监护入的明示同意；监护人同意并继续使用APP的，视为监护人已明示同意。需要使用的个人信息说明如下：");
        stb.append("\n1.为给您提供图片缓存及下载功能、数据、图像缓存服务，我们可能会申请手机存储及SD卡存储权限.");
        stb.append("\n2.为了基于您所在位置向您推荐内容，我们可能会申请您的位置权限.");
        stb.append("\n3.为了信息推送接收广播和网络安全、及部分SDK权限，我们可能会前台或者后台申请系统设备权限，获取设备信息设备Mac地址、唯一设备识别码（IMEI/android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息），以及静态或动态获取安装列表使用自启动和关联启动能力.");
        stb.append("\n4.请您充分阅读《用户协议》及《隐私协议》、《未成年人信息处理规则》并接受全部内容后点击同意。");
        // Without LinkMovementMethod the ClickableSpans would be drawn but would never receive
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(stb);

        // A shorter tip below the notice that repeats the same three links.
        textView = v.findViewById(R.id.tip);
        stb = new SpanTextBuilder();
        stb.append("请阅读并同意");
        stb.appendStyled("《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PageRouter.openPageWithTitle(getContext(), System.getProperty("host.server", "https://policy.example") + "/app/view/user_agreement.html", "用户协议");
            }
        }, new ForegroundColorSpan(Color.BLUE));
        stb.append(" 及 ");
        stb.appendStyled("《隐私协议》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PageRouter.openPageWithTitle(getContext(), System.getProperty("host.server", "https://policy.example") + "/app/view/privacy.html", "隐私协议");
            }
        }, new ForegroundColorSpan(Color.BLUE));
        stb.append("、");
        stb.appendStyled("《未成年人信息处理规则》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PageRouter.openPageWithTitle(getActivity(), System.getProperty("host.server", "https://policy.example") + "/app/view/children_sprivacy.html", "未成年人信息处理规则");
            }
        }, new ForegroundColorSpan(Color.BLUE));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(stb);
    }

}
