/*
 * Shows a native ad with one large image: the image view is looked up after the base layout is
 * built, loaded in bindData before the shared binding, and added to the clickable media views.
 */
package ads.nativeview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.media.gdt.R;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

import media.MediaListener;

public class SingleImageHolder extends NativeAdHolder {
    public ImageView imageView;
    public SingleImageHolder(LayoutInflater inflater, int materialId, ViewGroup viewGroup, MediaListener mediaListener) {
        super(inflater, materialId, viewGroup, mediaListener);
        imageView = adContainer.findViewById(R.id.icon);
    }

    @Override
    public void bindData(Context context, NativeUnifiedADData data) {
        if (imageView != null && data != null && data.getImgUrl() != null && !data.getImgUrl().isEmpty()) {
            // Aspect ratio as width over height, e.g. 1280 by 720 gives about 1.78; float division
            // means a zero height yields Infinity or NaN instead of throwing.
            float ratio = (float) data.getPictureWidth() / (float) data.getPictureHeight();
            // The final flag is true when the lowercased URL contains .gif anywhere, query string
            // included.
            getImageLoader().loadUri(imageView,Uri.parse(data.getImgUrl()),ratio,data.getImgUrl().toLowerCase().contains(".gif"));
        }
        super.bindData(context, data);
    }

    @Override
    public List<View> getMediaViews() {
        List<View> views = super.getMediaViews();
        if (imageView != null) {
            views.add(imageView);
        }
        return views;
    }
}
