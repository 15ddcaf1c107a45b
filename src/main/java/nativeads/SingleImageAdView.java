/*
 * Extends the base ad view with one image slot, filled from the first image of the ad bean.
 */
package nativeads;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.core.R;
import com.mh.shortx.module.bean.common.Icon;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;

import media.MediaListener;

public class SingleImageAdView extends BaseAdView {
    public ImageView icon;

    public SingleImageAdView(LayoutInflater layoutInflater, int resource, ViewGroup viewGroup, MediaListener mediaListener) {
        super(layoutInflater, resource, viewGroup, mediaListener);
        this.icon = (ImageView) this.root.findViewById(R.id.icon);
    }

    @Override
    public void bind(Context context, NativeMediaBean bean) {
        if (this.icon != null && bean.getImages() != null && !bean.getImages().isEmpty()) {
            Icon icon = bean.getImages().get(0);
            if (icon != null && icon.isValid()) {
                // The width is cast before dividing, so the aspect ratio keeps its fraction: a 640
                // by 320 image gives 2.0.
                getImageLoader().loadUri(this.icon, Uri.parse(icon.getUrl()), (float) icon.getW() / icon.getH(), icon.isGif());
            }
        }
        // Text fields are bound after the image request has started.
        super.bind(context, bean);
    }
}
