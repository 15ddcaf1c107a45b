package com.mh.shortx.ui.anim;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Stand-in written from its callers (the favor buttons of the share sheet and the daily card): makes
 * the short "pop" played on a favor icon when it is toggled.
 */
public class AnimationCache {

    public static AnimationCache instance;

    public static AnimationCache getInstance() {
        if (instance == null) {
            instance = new AnimationCache();
        }
        return instance;
    }

    /**
     * @return a new animation that grows the view around its centre and shrinks it back
     */
    public Animation createFavorAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
}
