/*
 * A Scroller whose startScroll animations always last a configured duration, 1000 ms by default,
 * whatever the caller passes. Both startScroll variants forward the stored value to the base
 * class.
 */
package app.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/*******************************************************************************
 * 修改滑动速度
 *******************************************************************************/
public class DurationScroller extends Scroller {
    /**
     * Read when each scroll starts, so changing it affects later scrolls but not one already in
     * progress.
     */
    public int duration = 1000;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public DurationScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    // 忽略传入的时长，始终使用设置的时长
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override, the four-argument form would use the base class's default
        // duration.
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
