/*
 * Shows a native ad with up to three images placed in three fixed slots. bindData loads image URLs
 * into the slots before the shared binding, and getMediaViews adds the slots that exist to the
 * clickable views.
 */
package ads.nativeview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.media.gdt.R;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

import media.MediaListener;

public class ThreeImageHolder extends NativeAdHolder {
    public ImageView[] images;
    public ThreeImageHolder(LayoutInflater inflater, int materialId, ViewGroup viewGroup, MediaListener mediaListener) {
        super(inflater, materialId, viewGroup, mediaListener);
        // Each slot stays null when the layout has no view with that id.
        images = new ImageView[]{null,null,null};
        images[0] = (adContainer.findViewById(R.id.icon1));
        images[1] = (adContainer.findViewById(R.id.icon2));
        images[2] = (adContainer.findViewById(R.id.icon3));
    }

    @Override
    public void bindData(Context context, NativeUnifiedADData data) {
        if (data != null && data.getImgList() != null && !data.getImgList().isEmpty()) {
            int i = 0;
            // Only the first three URLs are used; with two URLs, slot 2 is left untouched and
            // keeps whatever it showed before.
            int max = Math.min(3,data.getImgList().size());
            while (i < max) {
                String imageUrlStr = data.getImgList().get(i);
                // An empty URL or a missing slot is skipped, but the index still advances, so URL
                // i always goes to slot i.
                if (!TextUtils.isEmpty(imageUrlStr) && images[i] != null) {
                    // Every image uses a fixed ratio of 2/3 (about 0.667) rather than the
                    // picture's own size.
                    getImageLoader().loadUri(images[i],Uri.parse(imageUrlStr),2/3f,imageUrlStr.toLowerCase().contains(".gif"));
                }
                i++;
            }
        }
        super.bindData(context, data);
    }


    @Override
    public List<View> getMediaViews() {
        List<View> views = super.getMediaViews();
        if (images[0] != null) {
            views.add(images[0]);
        }
        if (images[1] != null) {
            views.add(images[1]);
        }
        if (images[2] != null) {
            views.add(images[2]);
        }
        return views;
    }
}
