/*
 * Fills up to three image slots with the ad's first three images, each sized by its own
 * width-to-height ratio and flagged as animated when its URL contains ".gif". After that the base
 * class binds text, button and click handling.
 */
package app.ad;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import media.MediaListener;

import cn.quavatro.media.tt.R;

import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

public class ThreeImageAdHolder extends BaseAdHolder {

    public ImageView[] icons;

    public ThreeImageAdHolder(LayoutInflater inflater, int resId, ViewGroup container,MediaListener listener) {
        super(inflater, resId, container,listener);
        // A slot stays null when the layout lacks its id, and the loop below skips such slots.
        icons = new ImageView[]{null,null,null};
        icons[0] = root.findViewById(R.id.icon1);
        icons[1] = root.findViewById(R.id.icon2);
        icons[2] = root.findViewById(R.id.icon3);
    }

    @Override
    public void bindAd(Context context, TTNativeAd ad) {
        if(ad.getImageList() != null){
            if(ad.getImageList() != null && !ad.getImageList().isEmpty()){
                // Caps the loop at three images. With five images only indices 0 to 2 are used.
                // With two images only the first two slots are filled, and the third keeps
                // whatever it showed before.
                int count = Math.min(3,ad.getImageList().size());
                for (int index = 0;index < count; index++) {
                    TTImage image = ad.getImageList().get(index);
                    if(image != null && image.isValid() && icons[index] != null) {
                        getImageLoader().loadUri(icons[index],
                                Uri.parse(image.getImageUrl()),
                                (float)image.getWidth()/image.getHeight(),
                                image.getImageUrl().toLowerCase().contains(".gif")
                        );
                    }
                }
            }
        }
        super.bindAd(context, ad);
    }
}
