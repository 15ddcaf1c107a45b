package player;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.mh.shortx.module.bean.feeds.FeedsVideoBean;

/**
 * Stand-in (written for the build): the one shared video player of the feed lists. The player
 * library it wraps (playerbase) is not served, so this keeps only what its callers rely on: one
 * player view that attachTo moves into a list cell, the item being played and the play state.
 * Removing the view from its cell (release, reset) is what the cells watch to show their start
 * button again. There is no full-screen mode, so back presses are never consumed and nothing
 * blocks.
 */
public class MainManager {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    public static MainManager instance;

    public View playerView;

    public FeedsVideoBean current;

    public int state = STATE_IDLE;

    public static synchronized MainManager getInstance() {
        if (instance == null) {
            instance = new MainManager();
        }
        return instance;
    }

    /**
     * Moves the player view into the container; clear empties the container first.
     */
    public void attachTo(ViewGroup container, boolean clear) {
        if (container == null) {
            return;
        }
        if (playerView == null) {
            playerView = new FrameLayout(container.getContext());
        }
        detachView();
        if (clear) {
            container.removeAllViews();
        }
        container.addView(playerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void play(FeedsVideoBean video) {
        current = video;
        state = video != null ? STATE_PLAYING : STATE_IDLE;
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
        }
    }

    public void stop() {
        if (current != null) {
            state = STATE_STOPPED;
        }
    }

    /**
     * Stops and takes the player out of its cell; the next play starts from an idle player.
     */
    public void reset() {
        current = null;
        state = STATE_IDLE;
        detachView();
    }

    /**
     * Like reset, and also lets go of the player view.
     */
    public void release() {
        reset();
        playerView = null;
    }

    /**
     * True when the player used the back press (leaving full screen); there is no full screen here.
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * True while the player must keep the screen (full screen); never here.
     */
    public boolean isBlocking() {
        return false;
    }

    /**
     * The screen is being left for another one: playback stops.
     */
    public void notifyNavigation() {
        stop();
    }

    public void detachView() {
        ViewParent parent = playerView != null ? playerView.getParent() : null;
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(playerView);
        }
    }
}
