/*
 * Wraps a rewarded video ad from the ad SDK behind the MediaAd interface, and the same object
 * receives the SDK's callbacks. A call to show displays an ad that is already loaded. Otherwise it
 * keeps a weak reference to the activity and, if needed, starts a load, so that onADLoad shows the
 * ad in that activity later. The state field and rewardAd are reset after each show, close or
 * error, so every display needs a fresh load. SDK events are passed to the RewardMediaListener
 * with platform code 2.
 */
package ad.gdt;

import android.app.Activity;
import android.content.Context;

import media.MediaAd;
import media.RewardMediaListener;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import log.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 广点通的激励视频
 */

public class GdtRewardAd implements MediaAd, RewardVideoADListener {

    /**
     * Placement id handed to the SDK each time createAd builds a new ad object.
     */
    public final String posId;
    // 0 = idle, 1 = loading, 2 = loaded
    public int state = 0;
    /**
     * Replaced on every load and set to null after a show or destroy, so isValid stays false until
     * the next load.
     */
    public RewardVideoAD rewardAd;
    public RewardMediaListener listener;
    /**
     * Activity waiting for a show that was requested before loading finished; onADLoad uses it and
     * then it is cleared.
     */
    public WeakReference<Activity> activityRef;

    public GdtRewardAd(String posId) {
        this.posId = posId;
    }

    public final RewardVideoAD createAd(Context context) {
        return new RewardVideoAD(context, posId, this);
    }

    public boolean isLoaded() {
        return state == 2;
    }

    public GdtRewardAd setListener(RewardMediaListener listener) {
        this.listener = listener;
        return this;
    }

    public GdtRewardAd load(Context context) {
        // Marked as loading before loadAD, because the outcome only arrives later through onADLoad
        // or onError.
        this.state = 1;
        rewardAd = createAd(context);
        rewardAd.loadAD();
        return this;
    }

    @Override
    public void destroy() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        rewardAd = null;
        listener = null;
    }

    @Override
    public boolean show(Activity activity) {
        // Every path returns true. For example, the first call has no rewardAd, so isValid is
        // false and a load starts. Then onADLoad sets state to 2 and shows the ad in the stored
        // activity.
        boolean result = false;
        if (isValid()) {
            if (state == 2) {
                result = true;
                showAd(activity);
            } else if (state == 1) {
                result = true;
                activityRef = new WeakReference<>(activity);
            }
        }
        if (!result) {
            activityRef = new WeakReference<>(activity);
            load(activity);
            result = true;
        }
        return result;
    }

    public final void showAd(Activity activity) {
        if (rewardAd == null) {
            if (listener != null) {
                listener.onMediaFailed(2, "获取mRewardVideoAD实例失败！");
            }
        } else {
            if (listener != null) {
                // A true result means the listener takes over the display.
                if (!listener.onRewardResult(2, 101, this)) {
                    //没有拦截显示
                    rewardAd.showAD(activity);
                }
            } else {
                rewardAd.showAD(activity);
            }
        }
        // Reset whether or not showAD ran. The SDK still calls this object afterwards, because
        // createAd registered it, and the listener is kept for those calls.
        state = 0;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        rewardAd = null;
    }

    @Override
    public boolean isValid() {
        if (rewardAd == null) {
            return false;
        }
        return rewardAd != null && !rewardAd.hasShown() && rewardAd.isValid();
    }

    //region 视频监听

    @Override
    public void onADLoad() {
        // After destroy, a late load does not mark this object as loaded.
        if (rewardAd != null) {
            state = 2;
        }
        Activity tempActivity;
        if (activityRef == null) {
            tempActivity = null;
        } else {
            tempActivity = activityRef.get();
        }
        if (tempActivity != null) {
            showAd(tempActivity);
        }
        Logger.log("GDTMediaPlatform", "onADLoad");
    }

    @Override
    public void onVideoCached() {
        // If the first onADLoad already showed the ad, rewardAd and activityRef are now null, so
        // nothing is shown twice.
        onADLoad();
        Logger.log("GDTMediaPlatform", "onVideoCached");
    }

    @Override
    public void onADShow() {
        Logger.log("GDTMediaPlatform", "onADShow");
    }

    @Override
    public void onADExpose() {
        if (listener != null) {
            listener.onMediaPresent(2);
        }
        Logger.log("GDTMediaPlatform", "onADExpose");
    }

    @Override
    public void onReward(Map<String, Object> map) {
        if (listener != null) {
            // Code 0 with no ad marks an earned reward, unlike the 101 check made before showing.
            listener.onRewardResult(2, 0, null);
        }
        Logger.log("GDTMediaPlatform", "onReward");
    }

    @Override
    public void onADClick() {
        if (listener != null) {
            listener.onMediaClick(2, false);
        }
        Logger.log("GDTMediaPlatform", "onADClick");
    }

    @Override
    public void onVideoComplete() {
        Logger.log("GDTMediaPlatform", "onVideoComplete");
    }

    @Override
    public void onADClose() {
        if (listener != null) {
            listener.onMediaDismissed(2);
            // Set to null so that later callbacks are not forwarded to it.
            listener = null;
        }
        destroy();
        Logger.log("GDTMediaPlatform", "onADClose");
    }

    @Override
    public void onError(AdError adError) {
        if (listener != null) {
            // The concatenation turns a null message into the text "null".
            listener.onMediaFailed(2, adError.getErrorMsg() + "");
            listener = null;
        }
        destroy();
        Logger.log("GDTMediaPlatform", "onError", adError.getErrorMsg());
    }
}
