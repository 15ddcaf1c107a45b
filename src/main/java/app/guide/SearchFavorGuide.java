package app.guide;

import android.app.Activity;
import android.view.View;

import com.mh.shortx.R;

import guide.GuideController;
import guidetip.TipComponent;
import app.util.AppUtils;

public class SearchFavorGuide extends GuideController {
    public static final int VERSION = 1;

    @Override
    public void showInternal(Activity act, View parent, int displayCount, int currentGid) {
        // Both targets are looked up under parent, so neither may be null.
        if (act == null || parent == null) {
            return;
        }

        // Nothing is added once currentGid reaches 1.
        if (currentGid < 1) {
            // The same margin is used on the left of the search tip and on the right of the favor
            // tip.
            int h = AppUtils.dpToPx(21.6F);
            View eye = parent.findViewById(R.id.search);
            addGuide(createGuide(eye, 1, new TipComponent(
                    new TipComponent
                            .Builder(4, 16, R.string.string_guide_click_search)
                            .setGravity(3)
                            .setMarginLeft(h)
                            .setMode(1)
                            .setOffset(0, -3)
                            .setButtonText(R.string.string_guide_next_button)
            )).setHighlightStyle(3).build());


            // The favor tip is queued after the search tip.
            View right = parent.findViewById(cn.quavatro.ui.R.id.right);
            addGuide(createGuide(right, 1, new TipComponent(
                    new TipComponent
                            .Builder(4, 48, R.string.string_guide_click_favor)
                            .setGravity(5)
                            .setMarginRight(h)
                            .setMode(1)
                            .setOffset(0, -3)
                            .setButtonText(R.string.string_guide_next_button)
            )).setHighlightStyle(3).build());
        }
    }
}
