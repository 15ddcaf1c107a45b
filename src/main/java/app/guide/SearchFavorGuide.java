/*
 * Queues two guide steps in a fixed order when currentGid is below 1 and both arguments are
 * non-null. First comes a left-aligned tip under the parent's search view about searching, then a
 * right-aligned tip under the right view about favoriting. Both are button tips that share one
 * 21.6 dp margin.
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

public class SearchFavorGuide extends GuideController {
    public static final int VERSION = 1;

    @Override
    public void showInternal(Activity act, View parent, int displayCount, int currentGid) {
        if (act == null || parent == null) {
            return;
        }

        if (currentGid < 1) {
            int margin = AppUtils.dpToPx(21.6F);
            View searchView = parent.findViewById(R.id.search);
            // The search step is added before the favor step, so it is queued first.
            addGuide(createGuide(searchView, 1, new TipComponent(
                    new TipComponent
                            .Builder(Component.ANCHOR_BOTTOM, Component.FIT_START, R.string.string_guide_click_search)
                            .setGravity(Gravity.LEFT)
                            .setMarginLeft(margin)
                            .setMode(TipComponent.MODE_BUTTON)
                            .setOffset(0, -3)
                            .setButtonText(R.string.string_guide_next_button)
            )).setHighlightStyle(3).build());


            // The right view's id comes from the ui library R, while the search id comes from the
            // app R.
            View right = parent.findViewById(cn.quavatro.ui.R.id.right);
            addGuide(createGuide(right, 1, new TipComponent(
                    new TipComponent
                            .Builder(Component.ANCHOR_BOTTOM, Component.FIT_END, R.string.string_guide_click_favor)
                            .setGravity(Gravity.RIGHT)
                            .setMarginRight(margin)
                            .setMode(TipComponent.MODE_BUTTON)
                            .setOffset(0, -3)
                            .setButtonText(R.string.string_guide_next_button)
            )).setHighlightStyle(3).build());
        }
    }
}
