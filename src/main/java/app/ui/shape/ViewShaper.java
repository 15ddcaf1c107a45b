package app.ui.shape;

import android.graphics.Rect;

/**
 * Shape and shadow operations for one view. A null bounds argument means the area is taken from
 * the view's drawing rect each time the outline is computed, not when the call is made.
 */
public interface ViewShaper
{
    /**
     * 禁用 ClipToOutline
     */
    void disableClipToOutline();

    /**
     * 设置阴影（elevation），背景色会被设为黑色
     * @param elevation 阴影高度
     */
    void setElevationShadow(float elevation);

    /**
     * 设置背景色与阴影（elevation）
     * @param color 背景色
     * @param elevation 阴影高度
     */
    void setElevationShadow(int color, float elevation);

    /**
     * 将视图裁剪成椭圆形状，区域由视图绘制区域计算得出。
     */
    void setOvalRectShape();

    /**
     * 将视图裁剪成椭圆形状。
     *
     * @param bounds 椭圆所在的区域，此为 View 内区域；为 null 时由视图绘制区域计算得出
     */
    void setOvalRectShape(Rect bounds);

    /**
     * 将视图裁剪成圆角矩形形状。
     * @param radius 圆角的半径
     */
    void setRoundRectShape(float radius);

    /**
     * 将视图裁剪成圆角矩形形状。
     * @param bounds 圆角矩形区域，此为 View 内区域；为 null 时使用视图绘制区域
     * @param radius 圆角的半径
     */
    void setRoundRectShape(Rect bounds, float radius);
}
