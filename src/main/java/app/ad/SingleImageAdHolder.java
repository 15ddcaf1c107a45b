/*
 * Loads the ad's first image into the icon view before the base class binds text, button and click
 * handling. The image is sized by its width-to-height ratio and treated as animated when its URL
 * contains ".gif".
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

public class SingleImageAdHolder extends BaseAdHolder {

    public ImageView icon;

    public SingleImageAdHolder(LayoutInflater inflater, int resId, ViewGroup container,MediaListener listener) {
        super(inflater, resId, container,listener);
        icon = root.findViewById(R.id.icon);
    }

    @Override
    public void bindAd(Context context, TTNativeAd ad) {
        if(icon != null && ad.getImageList() != null){
            if(ad.getImageList() != null && !ad.getImageList().isEmpty()){
                TTImage image = ad.getImageList().get(0);
                // Only images the SDK marks valid are loaded. A 690 by 388 image, for example,
                // gives a ratio of about 1.78, which the loader receives as a float.
                if(image != null && image.isValid()) {
                    getImageLoader().loadUri(icon,
                            Uri.parse(image.getImageUrl()),
                            (float)image.getWidth()/image.getHeight(),
                            image.getImageUrl().toLowerCase().contains(".gif")
                    );
                }
            }
        }
        super.bindAd(context, ad);
    }
}
