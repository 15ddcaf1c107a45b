/*
 * Plays a Lottie animation as a tab's selection effect: selecting runs it forward to the end, and
 * deselecting jumps back to frame 0. Selection is kept in its own field, which isSelected returns,
 * and the animation is cancelled when the view leaves the window.
 */
package cn.quavatro.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

public class TabLottieView extends LottieAnimationView {

    /**
     * The state that drives the animation; the View's own selected flag is still updated through
     * super.
     */
    public boolean selected=false;

    public TabLottieView(Context context) {
        super(context);
    }

    public TabLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Returns only the state nested inside Lottie's saved state, so Lottie's own saved fields
        // are left out.
        View.BaseSavedState savedState=(View.BaseSavedState)super.onSaveInstanceState();
        return savedState.getSuperState();
    }

    @Override
    public void setSelected(boolean selected) {
       setSelected(selected,true);
    }

    public void setSelected(boolean selected,boolean animated) {
        super.setSelected(selected);
        // A repeated call with the same value returns here after updating the View flag, so the
        // animation is not restarted.
        if(this.selected==selected){
            return;
        }
        this.selected=selected;
        try {
            if(isAnimating()){
                cancelAnimation();
            }
            // 直接恢复状态
            if(!animated&&this.selected){
                // Without animation, a selected tab jumps straight to the last frame; deselecting
                // always resets to frame 0, animated or not.
                setFrame((int)getMaxFrame());
            }else if(!this.selected){
                setFrame(0);
            }else{
                // 播放方向与选中状态不符时反转
                if((selected&&getSpeed()<0)||(!selected&&getSpeed()>0)){
                    reverseAnimationSpeed();
                }
                playAnimation();
            }
        }catch (Exception throwable){
            throwable.printStackTrace();
        }
    }
}
