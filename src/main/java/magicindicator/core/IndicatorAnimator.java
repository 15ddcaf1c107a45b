/*
 * Drives a list of MagicIndicator views without a ViewPager by replaying the pager callback
 * sequence: a settling state, the selection, a stream of scroll positions, then idle. A
 * ValueAnimator moves a float page position from the current index to the target. The update
 * listener splits each value into a whole page and a fractional offset. currentIndex and the
 * running animator are the shared state, and selectItem updates currentIndex as soon as a switch
 * begins. A static helper also extrapolates position rectangles for indexes outside a list.
 */
package magicindicator.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import geometry.Rect2;
import net.lucode.hackware.magicindicator.MagicIndicator;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
/**
 * 采用ValueAnimator来处理指示器切换的动画
 */
public class IndicatorAnimator {
    /**
     * ValueAnimator的时间
     */
    public int duration = 150;
    /**
     * ValueAnimator的插值器
     */
    public Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * 当前的动画
     */
    public ValueAnimator animator;
    /**
     * 所有的指示器
     */
    public List<MagicIndicator> indicators = new ArrayList<>();
    /**
     * 当前viewpager的activeIndex
     */
    public int currentIndex;
    /**
     * 动画状态改变的时候的回调
     */
    public Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // 动画结束通知
            dispatchScrollStateChanged(ScrollState.SCROLL_STATE_IDLE);
            // Clearing the reference lets selectItem treat the next switch as a fresh one that
            // starts from currentIndex.
            animator = null;
        }
    };
    /**
     * 动画进行的时候的回调
     */
    public ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (Float) animation.getAnimatedValue();
            // The cast truncates toward zero, so 2.3 gives page 2 with offset 0.3.
            int intProgress = (int) progress;
            float remaining = progress - intProgress;
            if (progress < 0.0f) {
                // progress为负值时要做特殊处理，例如（progress == -1.25f）「(int) progress」的结果为（position == -1）
                intProgress--;
                remaining += 1.0f;
            }
            // 通知指示器滚动
            dispatchScrolled(intProgress, remaining, 0);
        }
    };

    public void addIndicator(MagicIndicator indicator) {
        indicators.add(indicator);
    }

    public final void dispatchScrollStateChanged(int state) {
        for (MagicIndicator indicator : indicators) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    public final void dispatchScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (MagicIndicator indicator : indicators) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public final void dispatchSelected(int index) {
        for (MagicIndicator indicator : indicators) {
            indicator.onPageSelected(index);
        }
    }

    /**
     * 带动画切换到指定页面
     *
     * @param index
     */
    public void selectWithAnimation(int index) {
        selectItem(index,true);
    }

    /**
     * 跳转到指定的目标页面
     *
     * @param index
     * @param withAnimation
     */
    public void selectItem(int index, boolean withAnimation) {
        // Selecting the page that is already current does nothing, not even a selection callback.
        if (currentIndex == index) {
            return;
        }
        if (withAnimation) {
            // A settling state is sent only when no animation is already in progress.
            if ((animator == null) || (!animator.isRunning())) {
                // 通知进入惯性滚动状态
                dispatchScrollStateChanged(ScrollState.SCROLL_STATE_SETTLING);
            }
            dispatchSelected(index);
            // 前一个动画未结束时，从它当前的进度开始
            float currentPosition = currentIndex;
            // Example: partway from 0 to 3 at 1.6, selecting 1 animates from 1.6 down to 1 instead
            // of jumping back to 0.
            if (animator != null) {
                currentPosition = (Float) animator.getAnimatedValue();
                animator.cancel();
                animator = null;
            }
            // 处理动画效果
            animator = new ValueAnimator();
            animator.setFloatValues(currentPosition, index);
            animator.addUpdateListener(updateListener);
            animator.addListener(animatorListener);
            animator.setInterpolator(interpolator);
            // duration and interpolator are read only here, so setter changes apply to the next
            // animation.
            animator.setDuration(duration);
            animator.start();
        } else {
            dispatchSelected(index);
            // 动画进行中时先把指示器落到当前位置
            if (animator != null && animator.isRunning()) {
                // Snaps to currentIndex, which still holds the previous target, before the idle
                // state and the jump to index.
                dispatchScrolled(currentIndex, 0.0f, 0);
            }
            // 立即移动到目标位置
            dispatchScrollStateChanged(ScrollState.SCROLL_STATE_IDLE);
            dispatchScrolled(index, 0.0f, 0);
        }

        // Updated in both branches, so during an animation currentIndex already names the target
        // page.
        currentIndex = index;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        // Null restores the default accelerate-decelerate interpolator instead of storing null.
        if (interpolator == null) {
            this.interpolator = new AccelerateDecelerateInterpolator();
        } else {
            this.interpolator = interpolator;
        }
    }

    public IndicatorAnimator() {
    }

    public IndicatorAnimator(MagicIndicator indicator) {
        indicators.add(indicator);
    }

    /**
     * 获取指定位置的数据，越界时按首项或尾项的宽度向外推算
     *
     * @param positionDataList
     * @param position
     * @return
     */
    public static Rect2 getPositionData(List<Rect2> positionDataList, int position) {
        // In range, the stored element itself is returned, so a caller that modifies it changes
        // the list.
        if (position >= 0 && position <= positionDataList.size() - 1) {
            return positionDataList.get(position);
        }
        Rect2 result = new Rect2();
        final int itemCount = positionDataList.size();
        Rect2 data;
        int direction;
        // Out of range, the list must be non-empty, because the first or last element is read.
        // direction counts how many item widths to shift.
        if (position < 0) {
            direction = position;
            // 头部负坐标
            data = positionDataList.get(0);
        } else {
            direction = position - itemCount + 1;
            // 尾部超出坐标
            data = positionDataList.get(itemCount - 1);
        }
        // Example: with three items, position 4 gives direction 2, and a last item with left 200
        // and width 100 yields left 400. Position -1 shifts the first item one width to the left.
        result.left = data.left + direction * data.getWidth();//左
        result.top = data.top;//上
        result.right = data.right + direction * data.getWidth();//右
        // Vertical edges are copied unchanged; only the horizontal ones move.
        result.bottom = data.bottom;//下

        result.innerTop = data.innerTop;
        result.innerLeft = data.innerLeft + direction * data.getWidth();
        result.innerBottom = data.innerBottom;
        result.innerRight = data.innerRight + direction * data.getWidth();
        return result;
    }
}
