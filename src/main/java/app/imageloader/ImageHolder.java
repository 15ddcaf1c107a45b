/*
 * Base for objects that own one view of type V and load image URIs into it through two subclass
 * hooks. createView and createViewSized both lead to getOrCreateView. That method calls
 * createViewInternal only while view is null, so later calls return the cached view and ignore
 * their own sizes and options.
 */
package app.imageloader;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

public abstract class ImageHolder<V extends View> {
    public CloseListener closeListener;
    public V view;

    public CloseListener getCloseListener() {
        return closeListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }


    public V createView(ViewGroup parent) {
        return createViewSized(parent, -1, -1);
    }

    public V createViewSized(ViewGroup parent, int mw, int mh) {
        return getOrCreateView(parent, mw, mh, null);
    }

    public V getOrCreateView(ViewGroup parent, int mw, int mh, ImageLoader.DisplayOptions options) {
        if (view == null) {
            view = createViewInternal(parent, mw, mh, options);
        }
        return view;
    }

    /**
     * Hands the URI, sizes and host flag to loadUriInto, where host arrives as the dynamic
     * argument.
     */
    public void loadUri(Uri uri, int mw, int mh, boolean host, boolean resize) {
        loadUriInto(uri, mw, mh, host);
    }

    public abstract V createViewInternal(ViewGroup parent, int mw, int mh, ImageLoader.DisplayOptions options);

    public abstract void loadUriInto(Uri uri, int width, int height, boolean dynamic);

    public interface CloseListener {
        void onClose();
    }
}
