/*
 * Places the SDK's ready-made ad view inside the video container, replacing anything there, and
 * then lets the base class bind text, button and click handling.
 */
package app.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import media.MediaListener;

import cn.quavatro.media.tt.R;

import com.bytedance.sdk.openadsdk.TTNativeAd;

public class VideoAdHolder extends BaseAdHolder {
    public ViewGroup videoContainer;

    public VideoAdHolder(LayoutInflater inflater, int resId, ViewGroup container,MediaListener listener) {
        super(inflater, resId, container,listener);
        videoContainer = root.findViewById(R.id.video);
    }

    @Override
    public void bindAd(Context context, TTNativeAd ad) {
        if(videoContainer != null){
            View video = ad.getAdView();
            if(video != null) {
                // clear the previous parent if the view is still attached
                try {
                    // A view can have only one parent, so addView would throw if the ad view were
                    // still attached elsewhere, for example from an earlier bind. Emptying the old
                    // parent detaches it, and any failure there is ignored.
                    if (video.getParent() != null) {
                        ((ViewGroup) video.getParent()).removeAllViews();
                    }
                }catch (Exception ignore){}
                // remove all child and add new video
                videoContainer.removeAllViews();
                videoContainer.addView(video);
            }
        }
        super.bindAd(context, ad);
    }
}
