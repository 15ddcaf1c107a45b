/*
 * Resizes a rotated layer from a handle drag. On down it captures the layer rectangle, aspect
 * ratio, keep-aspect flag, press point, and the sine and cosine of minus the layer rotation. Each
 * move computes a new rectangle from those captured values and the total drag since the press, so
 * results are absolute from gesture start rather than cumulative. Up or cancel sends onTransform
 * with all-zero geometry.
 */
package app.touch;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图层大小变更监听
 */
public class LayerResizeListener implements View.OnTouchListener {

    /**
     * 图层模型的触摸回调
     */
    public final LayerTouchCallback callback;
    public final PointF lastPoint = new PointF();

    public RectF layerRect;
    public float sinAngle;
    public float cosAngle;
    public float aspectRatio;
    public boolean keepAspect = true;

    public LayerResizeListener(LayerTouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (callback == null || callback.isLayerDisabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                layerRect = callback.getLayerLocationRect();
                aspectRatio = layerRect.width() / layerRect.height();
                keepAspect = callback.isKeepAspect();
                lastPoint.set(event.getRawX(), event.getRawY());
                // Rotating by minus the layer angle turns the screen drag into the layer's own
                // axes.
                double scaleAngle = (float) Math.toRadians(-callback.getLayerLocationRotation());
                sinAngle = (float) Math.sin(scaleAngle);
                cosAngle = (float) Math.cos(scaleAngle);
                callback.onTouchState(v, MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_MOVE:
                if (keepAspect) {
                    // 摩擦阻尼系数,数值越大，滑动变化的系数越小
                    float dampingFactor = 1.2F; // 摩擦阻尼系数
                    // 本次拖动偏移量
                    float deltaX = event.getRawX() - lastPoint.x;
                    float deltaY = event.getRawY() - lastPoint.y;
                    // 按旋转角度计算出偏移量
                    float rotateDeltaX = deltaX * cosAngle - deltaY * sinAngle;
                    float rotateDeltaY = deltaX * sinAngle + deltaY * cosAngle;
                    // 中心点不变，尺寸转换计算，默认按矩形宽度增量变化，系数占1
                    float centerX = layerRect.centerX();
                    float centerY = layerRect.centerY();
                    // Both rotated components enlarge the width, the height follows the captured
                    // ratio, and the centre stays fixed. Example: with no rotation and aspect 2, a
                    // 12 px drag to the right grows the width by 12/1.2 = 10, so 100x50 becomes
                    // 110x55 around the same centre.
                    float rotateWidth = rotateDeltaX + rotateDeltaY;
                    float newWidth = rotateWidth / dampingFactor + layerRect.width();
                    float newHeight = newWidth / aspectRatio;
                    // 按中心点调整图片位置与矩形大小
                    float x = centerX - newWidth / 2F;
                    float y = centerY - newHeight / 2F;
                    callback.onTransform(MotionEvent.ACTION_MOVE, x, y, newWidth, newHeight);
                } else {
                    // 拖动偏移量
                    float deltaX = event.getRawX() - lastPoint.x;
                    float deltaY = event.getRawY() - lastPoint.y;
                    // Without the aspect lock, the centre moves by half the drag while the size
                    // grows by the whole rotated drag. Unrotated, a drag of (20, 10) on a 100x50
                    // rect at left 0, top 0 gives 120x60 with left and top still 0, so the
                    // opposite corner stays put.
                    float centerX = layerRect.centerX() + deltaX / 2F;
                    float centerY = layerRect.centerY() + deltaY / 2F;
                    float scaleX = deltaX * cosAngle - deltaY * sinAngle;
                    float scaleY = deltaX * sinAngle + deltaY * cosAngle;
                    float newWidth = layerRect.width() + scaleX;
                    float newHeight = layerRect.height() + scaleY;
                    float x = centerX - newWidth / 2F;
                    float y = centerY - newHeight / 2F;
                    callback.onTransform(MotionEvent.ACTION_MOVE, x, y, newWidth, newHeight);
                }
                callback.onTouchState(v, MotionEvent.ACTION_MOVE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                callback.onTransform(MotionEvent.ACTION_UP, 0F, 0F, 0F, 0F);
                callback.onTouchState(v, MotionEvent.ACTION_UP);
                break;
        }
        return true;
    }

}
