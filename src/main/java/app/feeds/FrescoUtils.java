/*
 * Loads an image URL into a SimpleDraweeView through Fresco and keeps the last URL in the view's
 * R.id.icon tag, so a recycled view is not reloaded with the same image. Plain URLs go through
 * setImageURI. GIFs, and callers that ask for a controller, get a pipeline controller instead.
 * That controller reuses the view's old one, autoplays GIF animation, and can reshape the view to
 * the image's own proportions through AspectRatioListener.
 */
package app.feeds;

import android.graphics.drawable.Animatable;
import android.net.Uri;

import androidx.annotation.Nullable;

import cn.quavatro.push.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.lang.ref.WeakReference;

public class FrescoUtils {

    /**
     * Passes -1 as the ratio, so the view's aspect ratio is left as it is.
     */
    public static void load(SimpleDraweeView imageView, String url) {
        loadImage(imageView,url,false,-1F);
    }

    public static void loadImage(SimpleDraweeView imageView, String url, boolean controller, float aspectRatio) {
        if (imageView == null) {
            return;
        }

        // Null or empty input clears both the image and the remembered URL, so a later call with
        // any real URL loads again.
        if (null == url || url.isEmpty()) {
            imageView.setImageURI((Uri) null);
            imageView.setTag(R.id.icon, null);
            return;
        }

        if (url.startsWith("//")) {
            url = "https:" + url;
        }

        // Skips reloading when a reused view already shows this URL. Empty URLs return before this
        // point and clear the tag.
        if (url.equals(imageView.getTag(R.id.icon))) {
            return;
        }
        imageView.setTag(R.id.icon, url);

        if (aspectRatio > 0) {
            imageView.setAspectRatio(aspectRatio);
        }

        // The extension test is case-insensitive, so "A.GIF" also takes the controller path.
        if (controller || url.toLowerCase().endsWith(".gif")) {

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setOldController(imageView.getController()).setUri(Uri.parse(url));

            if (controller) {
                builder.setControllerListener(new AspectRatioListener(imageView));
            }

            if (url.toLowerCase().endsWith(".gif")) {
                builder.setAutoPlayAnimations(true);
            }

            imageView.setController(builder.build());

        } else {
            imageView.setImageURI(url);
        }
    }

    /**
     * Holds the view through a WeakReference, so a pending load does not keep it reachable. When
     * the final image arrives, it sets the ratio to width over height; for example, 800x400 gives
     * 2.0. Missing info, a collected view or a non-positive side leaves the ratio unchanged.
     */
    public static class AspectRatioListener extends BaseControllerListener<ImageInfo> {

        public final WeakReference<SimpleDraweeView> viewRef;

        public AspectRatioListener(SimpleDraweeView view) {
            viewRef = view == null ? null : new WeakReference<>(view);
        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            SimpleDraweeView view = viewRef == null ? null : viewRef.get();

            if (imageInfo == null || view==null) {
                return;
            }

            int height =  imageInfo.getHeight();
            int width =  imageInfo.getWidth();

            if(width>0 && height>0){
                view.setAspectRatio((float)width/(float)height);
            }
        }
    }
}
