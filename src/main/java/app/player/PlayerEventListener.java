/*
 * Callback that receives player events as an integer code plus a Bundle.
 */
package app.player;

import android.os.Bundle;

public interface PlayerEventListener {

    void onPlayerEvent(int eventCode, Bundle bundle);
}
