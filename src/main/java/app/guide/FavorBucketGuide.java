/*
 * When currentGid is below 1, adds one guide step: a button-style tip centered under the
 * activity's title view, telling the user to tap the title to change the favorite bucket. For any
 * higher currentGid nothing is added.
 */
package app.guide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import cn.quavatro.guideview.Component;
import cn.quavatro.ui.R;

import guide.GuideController;
import guidetip.TipComponent;

public class FavorBucketGuide extends GuideController {
    public static final int VERSION = 1;

    @Override
    public void showInternal(Activity act, View card, int displayCount, int currentGid) {
        if (currentGid < 1) {
            // The anchor is found in the activity, not in the card parameter. The layout id comes
            // from the ui library R and the strings from the app R.
            addGuide(createGuide(act.findViewById(R.id.title), 0,
                    new TipComponent(
                            new TipComponent
                                    .Builder(Component.ANCHOR_BOTTOM, Component.FIT_CENTER, com.mh.shortx.R.string.string_guide_click_title_change_favor_bucket)
                                    .setGravity(Gravity.CENTER_HORIZONTAL)
                                    .setMode(TipComponent.MODE_BUTTON)
                                    .setOffset(0, -3)
                                    .setButtonText(com.mh.shortx.R.string.string_guide_next_button)
                    )
            ).setHighlightStyle(3).build());
        }
    }
}
