/*
 * Gives a view an oval outline. It either uses the fixed bounds it was given or, when these are
 * null, derives bounds on each call from the view's drawing rect through RectUtils.toOvalBounds.
 */
package app.ui.shape;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import he.RectUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OvalOutlineProvider extends ViewOutlineProvider {
    public Rect bounds;

    public OvalOutlineProvider(Rect bounds)
    {
        this.bounds = bounds;
    }

    @Override
    public void getOutline(View view, Outline outline)
    {
        Rect bounds = this.bounds;
        if(bounds == null){
            // A fresh rect is computed on each call so that the outline follows changes in the
            // view's size.
            bounds = new Rect();
            view.getDrawingRect(bounds);
            bounds = RectUtils.toOvalBounds(bounds);
        }
        outline.setOval(bounds);
    }
}
