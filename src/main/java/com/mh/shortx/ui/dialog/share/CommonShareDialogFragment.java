/*
 * Base bottom sheet with two rows of icon-and-label options, a share gallery and an action
 * gallery, each filled in by a subclass. refreshGalleries clears both rows and calls the two
 * populate hooks, hiding a row's container when its hook returns false. addOption inflates one
 * option, tags its root with an action key and routes its clicks to this fragment's onClick. Each
 * option is sized from a cached fifth of the screen width. An optional dismiss listener fires once
 * and is then dropped.
 */
package com.mh.shortx.ui.dialog.share;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mh.shortx.R;
import com.mh.shortx.common.widget.RoundBackgroundTextView;
import com.mh.shortx.ui.dialog.base.BaseBottomSheetDialogFragment;

import app.font.FontCache;

import app.AppContext;

import app.util.AppUtils;

public abstract class CommonShareDialogFragment extends BaseBottomSheetDialogFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_dialog_common_share_view;
    }

    @Override
    public void initView(View content, Bundle instance, Bundle intentData) {
        refreshGalleries(content);
    }

    /**
     * Return false to hide this gallery's parent container. Returning true keeps the container
     * shown even if no option was added.
     */
    public abstract boolean populateShareGallery(ViewGroup gallery, LayoutInflater inflater,
                                                 Resources resources);

    public abstract boolean populateActionGallery(ViewGroup gallery, LayoutInflater inflater,
                                                  Resources resources);

    /**
     * The tag is the action key that a subclass's onClick reads back from the clicked view. A
     * bgColor of 0 keeps the layout's own icon background. When getItemWidth gives less than 100
     * px, the item is added with the parent's default layout params instead of a fixed width.
     */
    public OptionHolder addOption(LayoutInflater inflater, ViewGroup parent,
                                  String tag, String title, String icon, int fontColor, int bgColor) {
        View itemRoot = inflater.inflate(R.layout.item_option_icon_text_view, parent, false);
        OptionHolder holder = new OptionHolder(itemRoot);
        FontCache.getInstance().setTypeface(holder.iconView, "iconfont");
        if (0 != bgColor) {
            holder.iconView.setBackgroundColor(bgColor);
        }
        holder.iconView.setTextColor(fontColor);
        holder.iconView.setText(icon);
        holder.textView.setText(title);
        holder.root.setTag(tag);
        holder.root.setOnClickListener(this);
        int width = getItemWidth();
        if (width < 100) {
            parent.addView(holder.root);
        } else {
            parent.addView(holder.root, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return holder;
    }

    /**
     * Cached option width in pixels. It stays 0 until computed and is recomputed on every call
     * while the stored value is below 100.
     */
    public int itemWidth;

    // a fifth of the screen width minus 16dp, computed once
    public final int getItemWidth() {
        if (itemWidth < 100) {
            DisplayMetrics metrics = null;
            // Fragment.getResources throws when the fragment is not attached to a context, so the
            // application context's resources are tried next.
            try {
                metrics = getResources().getDisplayMetrics();
            } catch (Exception ignored) {
            }
            if (null == metrics) {
                try {
                    metrics = AppContext.get().getResources().getDisplayMetrics();
                } catch (Exception ignored) {
                }
            }
            // Worked example: on a 1080 px wide screen at density 3, 16dp is 48 px, so the width
            // is (1080 - 48) / 5 = 206. With no metrics the result is 0, and addOption then falls
            // back to default params.
            itemWidth = null == metrics ? 0 : (metrics.widthPixels - AppUtils.dpToPx(16.0F)) / 5;
        }
        return itemWidth;
    }

    /**
     * Calling this again rebuilds both rows, because removeAllViews drops the earlier options
     * before the hooks add new ones. A layout without one of the gallery ids simply skips that
     * row.
     */
    public void refreshGalleries(View content) {
        if (null == content) return;
        LayoutInflater inflater = getLayoutInflater();
        Resources resources = getResources();
        ViewGroup gallery = content.findViewById(R.id.share_gallery);
        if (null != gallery) {
            gallery.removeAllViews();
            if (!populateShareGallery(gallery, inflater, resources)) {
                ((ViewGroup) gallery.getParent()).setVisibility(View.GONE);
            }
        }
        gallery = content.findViewById(R.id.action_gallery);
        if (null != gallery) {
            gallery.removeAllViews();
            if (!populateActionGallery(gallery, inflater, resources)) {
                ((ViewGroup) gallery.getParent()).setVisibility(View.GONE);
            }
        }
    }

    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onDestroy() {
        // Dropping the listener here keeps a destroyed fragment from holding on to the caller's
        // object.
        dismissListener = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener is one-shot: it is cleared right after it fires, so it must be set again
        // before the next show.
        super.onDismiss(dialog);
        if (null != dismissListener) {
            dismissListener.onDismiss(dialog);
        }
        this.dismissListener = null;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public static class OptionHolder {
        public View root;
        public RoundBackgroundTextView iconView;
        public TextView textView;

        public OptionHolder(View root) {
            this.root = root;
            iconView = root.findViewById(R.id.icon);
            textView = root.findViewById(R.id.text);
        }
    }
}
