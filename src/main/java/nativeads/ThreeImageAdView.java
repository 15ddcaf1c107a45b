/*
 * Extends the base ad view with three image slots, each filled from the bean's image at the same
 * index.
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

public class ThreeImageAdView extends BaseAdView {
    public ImageView[] icons;

    public ThreeImageAdView(LayoutInflater layoutInflater, int resource, ViewGroup viewGroup, MediaListener mediaListener) {
        super(layoutInflater, resource, viewGroup, mediaListener);
        // A slot whose id is missing from the layout stays null and is skipped in bind.
        this.icons = new ImageView[]{null, null, null};
        this.icons[0] = (ImageView) this.root.findViewById(R.id.icon1);
        this.icons[1] = (ImageView) this.root.findViewById(R.id.icon2);
        this.icons[2] = (ImageView) this.root.findViewById(R.id.icon3);
    }

    @Override
    public void bind(Context context, NativeMediaBean bean) {
        if (this.icons != null && bean.getImages() != null && !bean.getImages().isEmpty()) {
            // Caps the loop at three: five images fill all three slots, while two images fill the
            // first two and leave the third as it was.
            int min = Math.min(3, bean.getImages().size());
            for (int i = 0; i < min; i++) {
                Icon icon = bean.getImages().get(i);
                if (icon != null && icon.isValid() && this.icons[i] != null) {
                    // The width is cast to float before dividing, so the ratio keeps its fraction.
                    getImageLoader().loadUri(this.icons[i], Uri.parse(icon.getUrl()), (float) icon.getW() / icon.getH(), icon.isGif());
                }
            }
        }
        super.bind(context, bean);
    }
}
