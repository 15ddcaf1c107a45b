/*
 * Builds an AccessibilityNodeInfo.TouchDelegateInfo from a map of touch regions to the views that
 * receive touches in those regions.
 */
package app.accessibility;

import android.graphics.Region;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Map;

public final class TouchDelegateFactory {
    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(
            Map<Region, View> viewMap
    ) {
          return new AccessibilityNodeInfo.TouchDelegateInfo(viewMap);
    }
}
