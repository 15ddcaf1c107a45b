/*
 * When currentGid is below 1 and both the activity and the parent are non-null, adds a single
 * right-aligned button tip under the parent's more view that describes random mode.
 */
package app.guide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import cn.quavatro.guideview.Component;
import cn.quavatro.ui.R;

import guide.GuideController;
import guidetip.TipComponent;
import app.util.AppUtils;

public class RandomModeGuide extends GuideController {
    public static final int VERSION = 1;

    @Override
    public void showInternal(Activity act, View parent, int displayCount, int currentGid) {
        if (act == null || parent == null) {
            return;
        }

        if (currentGid < 1) {
            // A 21.6 dp right margin is converted to pixels. The id comes from the ui library R,
            // and the text and button strings come from the app R.
            int h = AppUtils.dpToPx(21.6F);
            View result = parent.findViewById(R.id.more);
            addGuide(createGuide(result, 1, new TipComponent(
                    new TipComponent
                            .Builder(Component.ANCHOR_BOTTOM, Component.FIT_END, com.mh.shortx.R.string.string_guide_random_mode)
                            .setGravity(Gravity.RIGHT)
                            .setMarginRight(h)
                            .setMode(TipComponent.MODE_BUTTON)
                            .setOffset(0, -3)
                            .setButtonText(com.mh.shortx.R.string.string_guide_next_button)
            )).setHighlightStyle(3).build());
        }
    }
}
