package app.touch;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图层触摸处理回调
 */
public interface LayerTouchCallback {

    /**
     * 图层触摸状态变化回调
     *
     * @param view      触摸的图层目标
     * @param touchType 0:MotionEvent.ACTION_DOWN 1:MotionEvent.ACTION_UP 2:MotionEvent.ACTION_MOVE 3:MotionEvent.ACTION_CANCEL
     */
    void onTouchState(View view, int touchType);


    /**
     * 调整图层位置与大小
     *
     * @param touchType 0:MotionEvent.ACTION_DOWN 1:MotionEvent.ACTION_UP 2:MotionEvent.ACTION_MOVE 3:MotionEvent.ACTION_CANCEL
     * @param x         横坐标距离左边偏移量
     * @param y         纵坐标距离顶边偏移量
     * @param width     图层宽度
     * @param height    图层高度
     */
    void onTransform(int touchType, float x, float y, float width, float height);

    /**
     * 调整图层旋转角度
     *
     * @param touchType 0:MotionEvent.ACTION_DOWN 1:MotionEvent.ACTION_UP 2:MotionEvent.ACTION_MOVE 3:MotionEvent.ACTION_CANCEL
     * @param degrees   中心点旋转角度
     */
    void onRotate(int touchType, float degrees);


    /**
     * 调整图层大小时是否保持宽高比
     */
    boolean isKeepAspect();

    /**
     * 图层不允许编辑
     */
    boolean isLayerDisabled();

    /**
     * 获取图层位置中心点[x,y]
     */
    float[] getLayerLocationCenter();

    /**
     * 获取图层位置矩形坐标
     */
    RectF getLayerLocationRect();

    /**
     * 获取图层位置旋转角度
     */
    float getLayerLocationRotation();


    /**
     * 图层触摸按下
     */
    boolean onDown(MotionEvent event);

    /**
     * 图层触摸移动
     */
    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}
