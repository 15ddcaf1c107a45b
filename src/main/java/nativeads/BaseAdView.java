/*
 * Binds a native ad's title, description and button text into views inflated from a layout
 * resource, and wires a close control. Subclasses find their image views after this constructor
 * runs. They override bind to start image loads through the LoaderProvider loader before calling
 * this bind. clearViews drops the view references.
 */
package nativeads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import app.imageloader.LoaderProvider;

import cn.quavatro.core.R;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;

import media.MediaListener;

public abstract class BaseAdView implements LoaderProvider {
    public TextView buttonView;
    public View closeView;
    public View root;
    public TextView titleView;
    public TextView descView;
    public MediaListener listener;

    public BaseAdView(LayoutInflater layoutInflater, int resource, ViewGroup viewGroup, MediaListener mediaListener) {
        // Inflated with attachToRoot false, so the root is not added to viewGroup here and the
        // caller must add it. An id missing from the layout leaves its field null, which bind
        // checks.
        this.root = layoutInflater.inflate(resource, viewGroup, false);
        this.titleView = (TextView) this.root.findViewById(R.id.title);
        this.descView = (TextView) this.root.findViewById(R.id.desc);
        this.closeView = this.root.findViewById(R.id.close);
        this.buttonView = (TextView) this.root.findViewById(R.id.btn);
        this.listener = mediaListener;
    }

    public void bindClose(Context context, NativeMediaBean bean) {
        // The close handler is attached only when the context is an Activity and the layout has a
        // close view; the bean argument is not used.
        if (context != null && (context instanceof Activity) && this.closeView != null) {
            this.closeView.setOnClickListener(this::onCloseClick);
        }
    }

    // Unless the listener handles the close, empties the container holding the ad view.
    public final void onCloseClick(View view) {
        MediaListener mediaListener = this.listener;
        boolean handled = false;
        if (mediaListener != null && mediaListener.onMediaClose(view, 0)) {
            handled = true;
        }
        if (!handled) {
            try {
                // Clears the root's grandparent, not its direct parent. If the root is not
                // attached, this line throws and the exception is swallowed.
                ViewParent parent = this.root.getParent().getParent();
                if (parent != null && (parent instanceof ViewGroup)) {
                    ((ViewGroup) parent).removeAllViews();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void bind(Context context, NativeMediaBean bean) {
        TextView title = this.titleView;
        if (title != null) {
            title.setText(bean.getTitle());
        }
        TextView desc = this.descView;
        if (desc != null) {
            desc.setText(bean.getDesc());
        }
        TextView button = this.buttonView;
        if (button != null) {
            // App ads get a download label and all other ads get a view-details label.
            button.setText(bean.isApp() ? "点击下载" : "查看详情");
        }
    }

    public void clearViews() {
        this.root = null;
        this.titleView = null;
        this.descView = null;
        this.closeView = null;
        this.buttonView = null;
    }
}
