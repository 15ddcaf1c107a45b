/*
 * Wraps a media listener and relays each callback to it, so subclasses can intercept single events
 * such as failures. After a failure or a dismissal the wrapped listener is dropped, so any later
 * callback does nothing; reward results reach it only when it also handles rewards.
 */
package media;

public class ForwardingMediaListener implements RewardMediaListener {

    public MediaListener listener;

    public ForwardingMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMediaPresent(int code) {
        if (listener != null) {
            listener.onMediaPresent(code);
        }
    }

    @Override
    public boolean onRewardResult(int mediaCode, int status, MediaAd ad) {
        // Plain listeners cannot take a reward result, so this returns false for them and once the
        // listener has been dropped.
        if(listener != null && listener instanceof RewardMediaListener){
            return ((RewardMediaListener) listener).onRewardResult(mediaCode,status,ad);
        }
        return false;
    }

    @Override
    public void onMediaFailed(int code, String msg) {
        if (listener != null) {
            listener.onMediaFailed(code, msg);
            listener = null;
        }
    }

    @Override
    public void onMediaDismissed(int code) {
        if (listener != null) {
            listener.onMediaDismissed(code);
            listener = null;
        }
    }

    @Override
    public void onMediaTick(int code, long sec) {
        if (listener != null) {
            listener.onMediaTick(code, sec);
        }
    }

    @Override
    public void onMediaClick(int code, boolean isSkip) {
        if (listener != null) {
            listener.onMediaClick(code, isSkip);
        }
    }


}
