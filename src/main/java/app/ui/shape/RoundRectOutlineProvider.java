/*
 * Gives a view a rounded-rectangle outline with a fixed corner radius. The rectangle is either the
 * fixed bounds given or, when these are null, the view's drawing rect read again on each call.
 */
package app.ui.shape;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RoundRectOutlineProvider extends ViewOutlineProvider
{
    public float radius;
    public Rect bounds;

    /**
     * Leaves bounds null, so the outline always tracks the view's current drawing rect.
     */
    public RoundRectOutlineProvider(float radius)
    {
        this.radius = radius;
    }

    public RoundRectOutlineProvider(float radius, Rect bounds)
    {
        this.radius = radius;
        this.bounds = bounds;
    }

    @Override
    public void getOutline(View view, Outline outline)
    {
        Rect bounds = this.bounds;
        if(bounds == null){
            bounds = new Rect();
            view.getDrawingRect(bounds);
        }
        // The radius is applied to every corner of the chosen rectangle.
        outline.setRoundRect(bounds, radius);
    }
}
