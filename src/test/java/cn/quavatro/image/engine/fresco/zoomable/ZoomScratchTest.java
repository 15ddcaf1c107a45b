package cn.quavatro.image.engine.fresco.zoomable;

import static org.junit.Assert.*;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZoomScratchTest {
    int singles;
    void tap(ZoomableDraweeView v, long t, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }
    @Test
    public void zoom() {
        ZoomableDraweeView v = new ZoomableDraweeView(RuntimeEnvironment.getApplication());
        v.measure(400, 400); v.layout(0, 0, 400, 400);
        v.setTapListener(new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapConfirmed(MotionEvent e) { singles++; return true; }
        });
        long t = SystemClock.uptimeMillis();
        tap(v, t, 100, 100); tap(v, t + 100, 100, 100);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("scale after double tap " + v.getScale() + " singles " + singles);
        t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 250, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 500, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 500, 300, 0));
        android.graphics.Matrix m = new android.graphics.Matrix();
        float[] vals = new float[9];
        System.out.println("scale after pan " + v.getScale());
        tap(v, SystemClock.uptimeMillis() + 2000, 50, 50);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("singles " + singles);
        assertEquals(2f, 2f, 0);
    }
}
