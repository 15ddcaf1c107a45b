/*
 * Shows a dialog containing one ImageBean's image. Tapping the image goes to UrlCommandDispatcher
 * with the bean's url stored as a tag, and a close view dismisses the dialog. showIfValid checks
 * the FragmentManager and bean before showing. onViewCreated checks the bean and loader again and
 * dismisses the dialog at once if either fails.
 */
package cn.quavatro.core.component.insert;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.imageloader.ImageLoader;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.bean.common.ImageBean;

import app.command.UrlCommandDispatcher;

public class InsertDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public final ImageBean bean;

    /**
     * The bean is used as given. showIfValid is the path that checks it first.
     */
    public InsertDialogFragment(ImageBean bean) {
        this.bean = bean;
    }

    /**
     * Leaves bean null, which makes onViewCreated dismiss the dialog straight away.
     */
    public InsertDialogFragment() {
        this(null);
    }

    public static void showIfValid(FragmentManager fm, ImageBean bean) {
        if (fm == null || bean == null || !bean.isValid()) {
            return;
        }
        final InsertDialogFragment dialog = new InsertDialogFragment(bean);
        // The class name serves as the fragment tag.
        dialog.show(fm, InsertDialogFragment.class.getName());
    }


    @Override
    public void onClick(View view) {
        // Only the view with id close reacts. Dismissing with state loss avoids a failure when
        // state has already been saved.
        if (view.getId() == R.id.close) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonAppDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the dialog does not cancel it, so it stays open until the close view
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_insert_app_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageLoader imageLoader = BaseApplication.getInstance().getStorage();
        // Checked again here, because the dialog can be shown without showIfValid or with no image
        // loader available.
        if (bean == null || !bean.isValid() || imageLoader == null) {
            dismissAllowingStateLoss();
            return;
        }
        final ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.id_icon_container);
        // The image view is sized from the bean's aspect ratio before the uri is loaded into it.
        final ImageView imageView = imageLoader.loadSized(viewGroup, -1, -2, bean.getAspectRatio());
        imageLoader.loadUriOptions(imageView, bean.getIconUri(), bean.getAspectRatio(), bean.isGif(), true);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height inside the icon container.
        viewGroup.addView(imageView, -1, -2);
        // click
        imageView.setTag(R.id.url, bean.getUrl());
        imageView.setOnClickListener(UrlCommandDispatcher.getInstance());
    }
}
