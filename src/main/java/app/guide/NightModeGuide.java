/*
 * Adds one guide step when currentGid is below 1. A button-style tip under the night_mode view
 * found in the parent, right-aligned, explains eye-care mode. A null activity or parent adds
 * nothing.
 */
package app.guide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import cn.quavatro.guideview.Component;
import com.mh.shortx.R;

import guide.GuideController;
import guidetip.TipComponent;
import app.util.AppUtils;

public class NightModeGuide extends GuideController {
    public static final int VERSION = 1;

    @Override
    public void showInternal(Activity act, View parent, int displayCount, int currentGid) {
        if (act == null || parent == null) {
            return;
        }

        if (currentGid < 1) {
            // 18.6 dp converted to pixels becomes the tip's right margin, which keeps the
            // right-gravity tip in from the edge.
            int h = AppUtils.dpToPx(18.6F);
            View eye = parent.findViewById(R.id.night_mode);
            addGuide(createGuide(eye, 1, new TipComponent(
                    new TipComponent
                            .Builder(Component.ANCHOR_BOTTOM, Component.FIT_END, R.string.string_guide_user_eye_care_mode)
                            .setGravity(Gravity.RIGHT)
                            .setMarginRight(h)
                            .setMode(TipComponent.MODE_BUTTON)
                            .setOffset(0, -3)
                            .setButtonText(R.string.string_guide_next_button)
            )).setHighlightStyle(3).build());
        }
    }
}
