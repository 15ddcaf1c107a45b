/*
 * Shows a native video ad. After the shared binding it places a fresh MediaView in the video
 * container and binds the data's video to it with muted autoplay, and it adds the container to the
 * clickable views.
 */
package ads.nativeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.media.gdt.R;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

import media.MediaListener;

public class VideoHolder extends NativeAdHolder {
    public ViewGroup videoContainer;

    public VideoHolder(LayoutInflater inflater, int materialId, ViewGroup viewGroup, MediaListener mediaListener) {
        super(inflater, materialId, viewGroup, mediaListener);
        videoContainer = adContainer.findViewById(R.id.video);
    }

    @Override
    public void bindData(Context context, NativeUnifiedADData data) {
        // Runs first, so the data already has its listener and container binding when the media
        // view is attached.
        super.bindData(context, data);
        if (videoContainer != null) {
            // Clears the MediaView left by a previous bind, so repeated binds do not stack views.
            videoContainer.removeAllViews();
            MediaView mediaView = new MediaView(videoContainer.getContext());
            // -1 by -1 is MATCH_PARENT in both directions, so the media view fills the container.
            videoContainer.addView(mediaView,-1,-1);
            // Autoplay policy 1 is passed as is; autoplay starts muted, while the detail page is
            // not muted.
            VideoOption option = new VideoOption.Builder()
                    .setAutoPlayPolicy(1)
                    .setAutoPlayMuted(true)
                    .setDetailPageMuted(false)
                    .build();
            data.bindMediaView(mediaView, option, null);
        }
    }


    @Override
    public List<View> getMediaViews() {
        List<View> views = super.getMediaViews();
        if (videoContainer != null) {
            views.add(videoContainer);
        }
        return views;
    }
}
