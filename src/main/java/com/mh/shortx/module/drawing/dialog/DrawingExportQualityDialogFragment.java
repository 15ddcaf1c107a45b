/*
 * Shows a dialog where the user picks an export size for a drawing of w×h pixels and reports the
 * chosen width through a callback. showFromContext or showInManager stores the callback and the
 * dimensions as arguments. onCreateView then builds three option rows (1080p, 4k, custom), each
 * tagged with its name and carrying its width under R.id.data. Clicking a row updates
 * selectedQuality, marks that row selected and saves its name in AppConfig, so the next opening
 * preselects it; the 4k and custom rows first require checkLogin to pass. Submit passes
 * selectedQuality to the callback, and any other non-option click just dismisses.
 */
package com.mh.shortx.module.drawing.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.ObjectStore;
import app.feeds.ToastUtils;
import functional.NamedConsumer;
import app.platform.ClickGuard;
import com.mh.shortx.common.prefs.AppConfig;
import app.ui.drawable.RoundRectShadowDrawable;
import app.util.AppUtils;

import cn.quavatro.core.BaseApplication;

import com.mh.shortx.R;

import app.user.UserManager;

public class DrawingExportQualityDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set by setCallback and cleared in onDismiss; it receives a width in pixels, not a height or
     * an option name.
     */
    public NamedConsumer<Integer> qualityCallback;
    public ViewGroup optionContainer;
    /**
     * onCreateView overwrites this with the 1080p width before any click can happen.
     */
    public int selectedQuality = 1080;

    /**
     * Only the drawing's width and height travel as arguments; onCreateView falls back to 1080 for
     * either key when it is absent.
     */
    public static Bundle createArguments(int w, int h) {
        Bundle bundle = new Bundle();
        bundle.putInt("w", w);
        bundle.putInt("h", h);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TransparentDialogFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawing_fragment_dialog_export_quality, container, false);
        view.setBackground(new RoundRectShadowDrawable(AppUtils.dpToPx(12), getResources().getColor(R.color.colorPrimary)));
        Bundle bundle = getArguments();
        if (bundle == null) bundle = new Bundle();
        // Option name saved by the last row click; any value other than "4k" or "custom" leaves
        // the 1080p row selected.
        String current = AppConfig.getInstance().getString("drawing_export_quality_type", "1080p");
        int w = bundle.getInt("w", 1080);
        int h = bundle.getInt("h", 1080);
        int[] array = new int[]{R.id.submit, R.id.cancel};
        optionContainer = view.findViewById(R.id.container);
        // Example: a 1000×2000 drawing gives a scale of 1080/1000 = 1.08, so the 1080p row shows
        // 1080×2160 and rw is 1080.
        float wh = calcScale(w, h, 1080);
        int rw = (int) (w * wh);
        selectedQuality = rw;
        View option = addOptionView(inflater, optionContainer,
                "1080p",
                String.format(getString(R.string.string_quality_1080p), rw, (int) (h * wh)),
                R.drawable.drawing_ic_quality_1080p, false);
        option.setSelected(true);
        option.setTag(R.id.data, rw);

        // The same 1000×2000 drawing at 2160 gets a scale of 2.16, giving 2160×4320 for the 4k
        // row.
        wh = calcScale(w, h, 2160);
        int rw1 = (int) (w * wh);
        option = addOptionView(inflater, optionContainer,
                "4k",
                String.format(getString(R.string.string_quality_4k), rw1, (int) (h * wh)),
                R.drawable.drawing_ic_quality_4k, true);
        option.setTag(R.id.data, rw1);
        if ("4k".equals(current)) {
            selectedQuality = rw1;
            selectOption(option);
        }

        option = addOptionView(inflater, optionContainer,
                "custom",
                String.format(getString(R.string.string_quality_custom), w, h),
                R.drawable.drawing_ic_quality_custom, true);
        // The custom row keeps the drawing's own size, so its width is w unscaled.
        option.setTag(R.id.data, w);
        if ("custom".equals(current)) {
            selectedQuality = w;
            selectOption(option);
        }

        // Submit and cancel share onClick with the option rows; onClick tells them apart by tag
        // and id.
        for (int id : array) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    // Scale factor that maps the shorter side to the target size
    public final float calcScale(int w, int h, int target) {
        // The shorter side picks the divisor, and on a square both branches agree. Example:
        // w=1920, h=1080, target=2160 gives 2160/1080 = 2.0.
        return w > h ? (target * 1f / h) : (target * 1f / w);
    }

    /**
     * The row is appended to container and tagged with its option name, which onClick uses to
     * recognise it; vipEnable only toggles the R.id.vip badge and does not gate selection here.
     */
    public View addOptionView(LayoutInflater inflater, ViewGroup container, String tag, CharSequence label, @DrawableRes int ico, boolean vipEnable) {
        View item = inflater.inflate(R.layout.drawing_item_export_param, container, false);
        ((TextView) item.findViewById(R.id.text)).setText(label);
        ((ImageView) item.findViewById(R.id.mark)).setImageResource(ico);
        container.addView(item);
        item.setTag(tag);
        item.findViewById(R.id.vip).setVisibility(vipEnable ? View.VISIBLE : View.GONE);
        item.setOnClickListener(this);
        return item;
    }

    /**
     * Marks only the given row as selected and clears the rest; a view that is not a child clears
     * every row, and a null container does nothing.
     */
    public void selectOption(View view) {
        if (optionContainer != null) {
            int count = optionContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View option = optionContainer.getChildAt(i);
                option.setSelected(option.equals(view));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Called before super.onDestroyView so the view tree is passed while the fragment still
        // holds it.
        ObjectStore.getByType(ClickGuard.class).recycleViewTree(getView());
        super.onDestroyView();
    }

    public void setCallback(NamedConsumer<Integer> callback) {
        this.qualityCallback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        qualityCallback = null;
        super.onDismiss(dialog);
    }

    public void showFromContext(Context context, int w, int h, NamedConsumer<Integer> callback) {
        FragmentManager manager = null;
        if (context instanceof FragmentActivity) {
            manager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        // When the context is not a FragmentActivity, the top activity from the application's
        // lifecycle tracker is tried; if neither works, a toast is shown and no callback is
        // stored.
        if (manager == null && BaseApplication.getInstance() != null) {
            Activity target = BaseApplication.getInstance().getCoreInitializer().getLifecycleTracker().getTopActivity();
            if (target != null && target instanceof FragmentActivity) {
                manager = ((FragmentActivity) target).getSupportFragmentManager();
            }
        }
        if (manager == null) {
            ToastUtils.showResource(R.string.string_status_title_load_web_error);
            return;
        }
        showInManager(manager, w, h, callback);
    }

    public void showInManager(FragmentManager manager, int w, int h, NamedConsumer<Integer> callback) {
        // Callback and arguments are set before show because onCreateView reads the arguments when
        // it builds the rows.
        setCallback(callback);
        setArguments(createArguments(w, h));
        try {
            // Removing this instance first lets the same object be shown again if it is still
            // attached. Exceptions here and in show are swallowed, so the dialog can fail to
            // appear without any error.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
            // ignore
        }
        try {
            super.show(manager, DrawingExportQualityDialogFragment.class.getName());
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onClick(View v) {
        Object data = v.getTag();
        // For the 4k and custom rows, a failed login check leaves both the selection and the
        // stored type unchanged.
        if ("4k".equals(data) || "custom".equals(data)) {
            if (!UserManager.getInstance().checkLogin(v.getContext(), true)) {
                return;
            }
            selectedQuality = (int) v.getTag(R.id.data);
            selectOption(v);
            AppConfig.getInstance().putString("drawing_export_quality_type", data + "");
            return;
        }
        if ("1080p".equals(data)) {
            selectedQuality = (int) v.getTag(R.id.data);
            selectOption(v);
            AppConfig.getInstance().putString("drawing_export_quality_type", "1080p");
            return;
        }
        // Reached only by views without an option tag; only the submit button delivers the value,
        // and every such click dismisses.
        if (this.qualityCallback != null && v.getId() == R.id.submit) {
            this.qualityCallback.accept(selectedQuality);
        }
        dismissAllowingStateLoss();
    }

}
