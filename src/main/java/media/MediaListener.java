/*
 * Callbacks for one media item, each keyed by its code; the close hook returns false unless an
 * implementer overrides it.
 */
package media;

import android.view.View;

public interface MediaListener {

    public void onMediaPresent(int code);

    public void onMediaFailed(int code,String msg);

    public void onMediaDismissed(int code);

    public void onMediaTick(int code, long sec);

    public void onMediaClick(int code,boolean isSkip);

    default boolean onMediaClose(View view, int code){
        return false;
    }
}
