/*
 * Applies shape and shadow settings to the single view given at construction. Each shape method
 * turns clip-to-outline on and installs a new outline provider, replacing any earlier one. A null
 * bounds argument is passed through, so the provider measures the view itself each time it builds
 * the outline. The shadow methods set a background color and the elevation through ViewCompat,
 * then invalidate the view. disableClipToOutline only turns clipping off and leaves the installed
 * provider in place, so the outline still shapes the shadow.
 */
package app.ui.shape;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;

/**
 * 使用 {@link android.view.ViewOutlineProvider} 将 View 裁剪为圆角矩形或椭圆形，并可设置阴影
 */
public final class ViewShaperImpl implements ViewShaper
{
    public View view;

    public ViewShaperImpl(View view)
    {
        this.view = view;
    }

    /**
     * 禁用 ClipToOutline
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void disableClipToOutline()
    {
        view.setClipToOutline(false);
    }

    /**
     * 设置阴影（elevation），背景色会被设为黑色
     * @param elevation 阴影高度
     */
    @Override
    public void setElevationShadow(float elevation)
    {
        // Black is the color used when none is given.
        setElevationShadow(Color.BLACK, elevation);
    }

    /**
     * 将视图裁剪成椭圆形状，区域由视图绘制区域计算得出。
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setOvalRectShape()
    {
        setOvalRectShape(null);
    }

    /**
     * 将视图裁剪成圆角矩形形状。
     * @param radius 圆角的半径
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setRoundRectShape(float radius)
    {
        setRoundRectShape(null, radius);
    }

    @Override
    public void setElevationShadow(int color, float elevation)
    {
        // This replaces any existing background drawable with a plain color.
        view.setBackgroundColor(color);
        ViewCompat.setElevation(view, elevation);
        view.invalidate();
    }

    /**
     * 将视图裁剪成椭圆形状。
     *
     * @param bounds 椭圆所在的区域，此为 View 内区域；为 null 时由视图绘制区域计算得出
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setOvalRectShape(Rect bounds)
    {
        view.setClipToOutline(true);
        // Without clip-to-outline enabled above, the outline would only shape the shadow, not the
        // drawn content.
        view.setOutlineProvider(new OvalOutlineProvider(bounds));
    }

    /**
     * 将视图裁剪成圆角矩形形状。
     * @param bounds 圆角矩形区域，此为 View 内区域；为 null 时使用视图绘制区域
     * @param radius 圆角的半径
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setRoundRectShape(Rect bounds, float radius)
    {
        view.setClipToOutline(true);
        view.setOutlineProvider(new RoundRectOutlineProvider(radius, bounds));
    }
}
