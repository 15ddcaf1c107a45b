/*
 * Handle to a loaded ad that can be checked, shown in an activity and released.
 */
package media;

import android.app.Activity;

public interface MediaAd {

    boolean isValid();

    boolean show(Activity activity);

    void destroy();
}
