/*
 * Queues guides and shows them one at a time on a weakly held activity, moving to the next when
 * the current one is dismissed. A caller runs showOn first, which stores the activity and hands
 * control to the subclass's showInternal to fill the queue, then calls start. Each shown guide
 * gets this controller as its callback, so its onDismiss pops and shows the next one. Once the
 * queue is empty or the activity has been collected, release drops all state.
 */
package guide;

import android.app.Activity;
import android.view.View;

import cn.quavatro.guideview.Component;
import cn.quavatro.guideview.Guide;
import cn.quavatro.guideview.GuideBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 按添加顺序依次显示引导，前一个关闭后显示下一个。
 */
public abstract class GuideController implements GuideBuilder.OnVisibilityChangedListener{

    /**
     * Held weakly so a controller waiting on a guide does not keep a finished activity alive;
     * showNext reads it, so it must not run before showOn has set it.
     */
    public WeakReference<Activity> activityRef;
    public WeakReference<View> viewRef;
    public Guide currentGuide;
    public final List<Guide> guides = new ArrayList<>();

    public GuideController(){
    }

    public abstract void showInternal(Activity activity, View targetView, int currentVersion, int oldVersion);

    public void addGuide(Guide guide){
        // Null guides and guides already queued (by equals) are ignored, so one queue never shows
        // the same guide twice.
        if(guide != null && !guides.contains(guide)){
            guides.add(guide);
        }
    }

    public GuideBuilder createGuide(View target, int corner, Component ... components){
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(target)
                .setAutoDismiss(true)
                .setHighTargetCorner(corner)
                .setAlpha(150);
        if(components != null && components.length > 0){
            for (Component option:components) {
                builder.addComponent(option);
            }
        }
        return builder;
    }

    public void clearGuides(){
        for (Guide guide:guides) {
            // The callback is detached first so that dismissing a queued guide does not fire
            // onDismiss and advance the queue in the middle of the loop.
            guide.setCallback(null);
            guide.dismiss();
        }
        guides.clear();
    }

    public void release(){
        currentGuide = null;
        if(activityRef != null){
            activityRef.clear();
        }
        for (Guide guide:guides) {
            guide.setCallback(null);
            guide.dismiss();
        }
        guides.clear();
    }

    public void dismissCurrent(){
        if(currentGuide != null){
            currentGuide.dismiss();
        }
    }

    public final void showOn(Activity activity, View coverTarget, final int currentVersion, final int oldVersion){
        if (activity == null){
            return;
        }
        if(activityRef != null){
            activityRef.clear();
        }
        activityRef = new WeakReference<>(activity);
        showInternal(activity, coverTarget, currentVersion, oldVersion);
    }

    public final boolean showNext(){
        currentGuide = null;
        Activity activity = activityRef.get();
        if(activity == null || guides.size() <= 0){
            release();
            return false;
        }
        // Takes the head of the queue: with guides A and B, start shows A, A's dismissal shows B,
        // and B's dismissal finds the queue empty, releases and returns false.
        currentGuide = guides.remove(0);
        currentGuide.setCallback(this);
        currentGuide.show(activity);
        return true;
    }

    public boolean start(){
        return showNext();
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onDismiss() {
        showNext();
    }
}
