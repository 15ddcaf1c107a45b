/*
 * Rotates a layer about its centre by following the finger's angle around that centre, and reports
 * degrees through onRotate on down, move and up. The offset taken at down keeps the layer from
 * jumping to the finger's angle, and move results are passed through snapAngle.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * 图层旋转监听
 */
public class LayerRotateListener implements View.OnTouchListener {

    /**
     * 图层的触摸回调
     */
    public final LayerTouchCallback callback;
    public float[] center;
    public float rotation;

    public LayerRotateListener(LayerTouchCallback callback) {
        this.callback = callback;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (callback == null || callback.isLayerDisabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                center = callback.getLayerLocationCenter();
                float dx = event.getRawX() - center[0]; // 计算位移
                float dy = event.getRawY() - center[1];
                // Example: a layer at 30° pressed at 90° from the centre stores -60, so moving the
                // finger to 120° gives 60°.
                rotation = callback.getLayerLocationRotation() - angleOf(dx, dy);
                callback.onRotate(MotionEvent.ACTION_DOWN, callback.getLayerLocationRotation());
                callback.onTouchState(v, MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_MOVE:
                dx = event.getRawX() - center[0];
                dy = event.getRawY() - center[1];
                float angle = rotation + angleOf(dx, dy);
                callback.onRotate(MotionEvent.ACTION_MOVE, snapAngle(angle));
                callback.onTouchState(v, MotionEvent.ACTION_MOVE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                callback.onTouchState(v, MotionEvent.ACTION_UP);
                callback.onRotate(MotionEvent.ACTION_UP, callback.getLayerLocationRotation());
                break;
        }
        return true;
    }

    /**
     * 旋转角吸附：角度归一化到 [0, 360) 后偏移 2.6°，
     * 依次检测 30°、45° 的倍数，与倍数相差小于 5.2° 时吸附到该倍数，都不满足则返回归一化后的角度
     */
    public static float snapAngle(float angle) {
        float normalized = (angle % 360 + 360) % 360;
        // Traces: 32 becomes 34.6, whose remainder 4.6 is below 5.2, so 30 is returned. 44 becomes
        // 46.6, which fails for 30 but leaves remainder 1.6 for 45, so 45 is returned. 25 becomes
        // 27.6, matches neither, and stays 25. 358 becomes 360.6 and returns 360.
        float adjusted = normalized > 0 ? normalized + 2.6f : normalized - 2.6f; // 角度偏移量，便于在边界上进行判断
        float[] rounds = {30f, 45f};
        for (float round : rounds) {
            float delta = adjusted % round;
            if (Math.abs(delta) < 5.2f) {
                return adjusted - delta;
            }
        }
        return normalized;
    }

    /**
     * 根据偏移计算旋转角度
     */
    public final float angleOf(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

}
