/*
 * A ViewPager that advances one page at a time on a timer and sizes its height to its first child.
 * PlayHandler posts a delayed message, and on each one moves to the next item and posts the next;
 * it holds the pager only weakly. Autoplay runs only after setAutoPlay(true). Attaching and
 * becoming visible call start, which re-applies that flag, while detaching, hiding and a user drag
 * stop it. init swaps ViewPager's private scroller, by reflection, for a DurationScroller built
 * with 1200.
 */
package cn.quavatro.core.widget.loopview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.scroll.DurationScroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class LoopViewPager extends ViewPager{
    /**
     * Created with the view, so its messages are delivered on the looper of the thread that
     * constructs the pager.
     */
    public final PlayHandler playHandler = new PlayHandler(this);
    public final AutoPlayHanderPageChangeListener autoPlayListener = new AutoPlayHanderPageChangeListener(this);

    public LoopViewPager(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public LoopViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs){
        // Keeps two pages on each side of the current one alive.
        this.setOffscreenPageLimit(2);
        this.setScroller(new DurationScroller(context, null, 1200));
    }

    public PlayHandler getPlayHander(){
        return this.playHandler;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.playHandler.start();
        // Added here and removed on detach, so each attach pairs with exactly one registration.
        this.addOnPageChangeListener(this.autoPlayListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.playHandler.stop();
        this.removeOnPageChangeListener(this.autoPlayListener);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height  = MeasureSpec.getSize(heightMeasureSpec);

        // For a non-exact height, the first child in view order (not necessarily the current page)
        // is measured at the pager's width with unlimited height. Its height plus vertical padding
        // becomes an exact spec; for example, a 200 child with 8 top and 8 bottom padding gives
        // exactly 216.
        if(heightMode != MeasureSpec.EXACTLY){
            if(this.getChildCount()>0){
                View child = this.getChildAt(0);
                int childWidthMS = widthMeasureSpec;
                int childHeightMS = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthMS, childHeightMS);

                int childHeight = child.getMeasuredHeight();
                childHeight += this.getPaddingBottom() + this.getPaddingTop();
                height = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
                heightMeasureSpec = height;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE){
            this.playHandler.start();
        }else{
            this.playHandler.stop();
        }
    }

    public void setScroller(Scroller scroller){
        try {
            // The private field is looked up by name; if that fails, the exception is printed and
            // the default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(this, scroller);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static class AutoPlayHanderPageChangeListener implements OnPageChangeListener {

        public final WeakReference<LoopViewPager> pagerRef;

        public AutoPlayHanderPageChangeListener(LoopViewPager viewPager){
            // A null or cleared reference makes onPageScrollStateChanged do nothing.
            this.pagerRef = viewPager == null ? null : new WeakReference<>(viewPager);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LoopViewPager pager = this.pagerRef == null ? null : this.pagerRef.get();
        if(pager != null && pager.getPlayHander() != null) {
            // A drag pauses autoplay, and settling or idle resumes it.
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    pager.getPlayHander().stop();
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                case ViewPager.SCROLL_STATE_SETTLING:
                    pager.getPlayHander().start();
                    break;
                }
            }
        }
    }

    /**
     * 自动播放处理器
     */
    public static class PlayHandler extends Handler {
        /**
         * Equals the literal 1000 used as the message code in the methods below.
         */
        public static final int AUTO_PLAY_MESSAGE = 1000;
        public final WeakReference<ViewPager> pagerRef;

        /**
         * Delay between automatic page turns, in milliseconds, as passed to
         * sendEmptyMessageDelayed.
         */
        public int intervalMillis = 3600;
        //是否正在播放
        public boolean running = false;
        //控制允许
        public boolean enabled = false;

        public PlayHandler(ViewPager viewPager) {
            //弱引用,防止内存泄漏
            this.pagerRef = viewPager == null ? null : new WeakReference<>(viewPager);
        }

        /**
         * Removing first leaves at most one autoplay message pending, so repeated calls restart
         * the countdown instead of stacking turns.
         */
        public final void scheduleNext() {
            //播放前清除 已有消息
            this.removeMessages(1000);
            this.sendEmptyMessageDelayed(1000, (long)this.intervalMillis);
        }

        public void stop() {
            this.running = false;
            this.removeMessages(1000);
        }

        /**
         * Re-applies the last requested state, so start does nothing until setAutoPlay(true) has
         * been called.
         */
        public void start() {
            this.setAutoPlay(this.enabled);
        }

        public void setAutoPlay(boolean enable) {
            //先赋值
            this.enabled = enable;
            // Skipping when already in the requested state avoids restarting the countdown.
            if (this.running == enable) {
                return;
            }

            ViewPager pager = this.pagerRef == null ? null : this.pagerRef.get();
            // With no pager, adapter or pages, running stays false even though enabled is true, so
            // a later start retries.
            if (enable && pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
                this.running = true;
                this.scheduleNext();
            } else {
                this.running = false;
                this.removeMessages(1000);
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A message that arrives after stop is ignored, which also ends the chain of
            // rescheduled messages.
            if (this.running) {
                ViewPager pager = this.pagerRef == null ? null : this.pagerRef.get();
                if(pager == null)
                    return ;

                // The next item is always the current one plus one; no wrap back to 0 is done
                // here.
                int next = pager.getCurrentItem() + 1;
                next = Math.abs(next);

                pager.setCurrentItem(next);
                this.scheduleNext();
            }
        }
    }
}
