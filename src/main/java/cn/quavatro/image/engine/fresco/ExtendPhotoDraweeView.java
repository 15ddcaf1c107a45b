package cn.quavatro.image.engine.fresco;

import a6.c_2;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import e6.a_2;

import me.relex.photodraweeview.PhotoDraweeView;

import p7.h_2;

import v5.d_2;
import v5.f_2;

/**
 * PhotoDraweeView that survives IllegalArgumentException during touch handling and can load
 * animated images by Uri.
 */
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

    public ExtendPhotoDraweeView(Context context, a_2 hierarchy) {
        super(context, hierarchy);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The exception is logged, and the event is reported as not handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setPhotoGifUri(Uri gifUri) {
        // Disabled until the listener receives image info, and two of its overrides disable it
        // again.
        setEnableDraweeMatrix(false);
        f_2 draweeController = (f_2) d_2.j().d(null).b(gifUri).H(true).e(getController());
        draweeController.K(new c_2<h_2>() {
            @Override
            public void b(String id, Throwable throwable) {
                super.b(id, throwable);
                ExtendPhotoDraweeView.this.setEnableDraweeMatrix(false);
            }

            @Override
            public void f(String id, Throwable throwable) {
                super.f(id, throwable);
                ExtendPhotoDraweeView.this.setEnableDraweeMatrix(false);

            }

            @Override
            public void c(String id, h_2 imageInfo, Animatable anim) {
                super.c(id, imageInfo, anim);
                ExtendPhotoDraweeView.this.setEnableDraweeMatrix(true);
                // With null image info, the matrix is enabled but the size is left unchanged.
                if (imageInfo != null) {
                    update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }
            @Override
            public void a(String id, h_2 imageInfo) {
                super.a(id, imageInfo);
                ExtendPhotoDraweeView.this.setEnableDraweeMatrix(true);
                if (imageInfo != null) {
                    update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }
        });
        setController(draweeController.a());
    }
}
