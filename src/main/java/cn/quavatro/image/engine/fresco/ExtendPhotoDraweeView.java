/*
 * Photo view that keeps IllegalArgumentException thrown during touch handling from propagating,
 * and can load an animated image through Fresco. setPhotoGifUri turns the zoom matrix off, builds
 * a controller that plays animations automatically and replaces the current one, and attaches a
 * listener. The listener turns the matrix back on and passes the image size to update() once an
 * image is set, and leaves it off on failure.
 */
package cn.quavatro.image.engine.fresco;

import com.facebook.drawee.controller.BaseControllerListener;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import me.relex.photodraweeview.PhotoDraweeView;

import com.facebook.imagepipeline.image.ImageInfo;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

public class ExtendPhotoDraweeView extends PhotoDraweeView {

    public ExtendPhotoDraweeView(Context context) {
        super(context);
    }

    public ExtendPhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendPhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExtendPhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // An IllegalArgumentException during dispatch is printed and the event is reported as not
        // handled, returning false instead of crashing.
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same handling as dispatchTouchEvent: the exception is printed and false is returned.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setPhotoGifUri(Uri gifUri) {
        // The matrix stays off until the listener sees an image, so zoom gestures do not act
        // before the image size is known.
        setEnableDraweeMatrix(false);
        // setOldController lets Fresco reuse the current controller; animations start as soon as
        // frames are available.
        PipelineDraweeControllerBuilder draweeController = Fresco.newDraweeControllerBuilder().setCallerContext(null).setUri(gifUri).setAutoPlayAnimations(true).setOldController(getController());
        draweeController.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // A failed load leaves the matrix off, so the view is not zoomable.
                ExtendPhotoDraweeView.this.setEnableDraweeMatrix(false);
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                super.onIntermediateImageFailed(id, throwable);
                ExtendPhotoDraweeView.this.setEnableDraweeMatrix(false);

            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // The final image turns zooming on and reports its size, so a 480x320 image calls
                // update(480, 320) to fit the zoom bounds.
                ExtendPhotoDraweeView.this.setEnableDraweeMatrix(true);
                if (imageInfo != null) {
                    update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }
            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                // Intermediate images are treated the same way, so a progressively loading image
                // becomes zoomable before the final one arrives.
                ExtendPhotoDraweeView.this.setEnableDraweeMatrix(true);
                if (imageInfo != null) {
                    update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }
        });
        // Building and setting the controller here is what starts the request with the listener
        // attached.
        setController(draweeController.build());
    }
}
