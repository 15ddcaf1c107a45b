/*
 * When currentGid is below 1, queues a centered tip under the title about switching bucket. It
 * then tries to add a second step that highlights the drawing view on the ViewPager2's current
 * page with hint and mask components. If that view is missing, or any lookup throws, only the
 * title step remains; a throw is also logged.
 */
package app.guide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.drawing.DrawingExtendView;
import cn.quavatro.guideview.Component;
import cn.quavatro.ui.R;

import drawingguide.DrawingHintComponent;
import drawingguide.DrawingMaskComponent;
import guide.GuideController;
import guidetip.TipComponent;
import log.Logger;
import app.util.AppUtils;

public class TitleBucketGuide extends GuideController {
    public static final int VERSION = 1;

    @Override
    public void showInternal(Activity act, View parent, int displayCount, int currentGid) {
        if (currentGid < 1) {
            addGuide(createGuide(act.findViewById(R.id.title), 0,
                    new TipComponent(
                            new TipComponent
                                    .Builder(Component.ANCHOR_BOTTOM, Component.FIT_CENTER, com.mh.shortx.R.string.string_guide_click_title_change_bucket)
                                    .setGravity(Gravity.CENTER_HORIZONTAL)
                                    .setMode(TipComponent.MODE_BUTTON)
                                    .setOffset(0, -3)
                                    .setButtonText(com.mh.shortx.R.string.string_guide_next_button)
                    )
            ).setHighlightStyle(3).build());

            try {
                int inset = AppUtils.dpToPx(15.0F);
                ViewPager2 pager2 = act.findViewById(R.id.viewPager);
                // The tag is built from the current page index, so page 2 looks for
                // "card_drawing_2".
                DrawingExtendView drawingExtendView = pager2.findViewWithTag("card_drawing_" + pager2.getCurrentItem());
                if (drawingExtendView == null) {
                    return;
                }
                // x is the inset in pixels plus the view's horizontal offset, and y uses the
                // vertical offset plus 5. For example, an inset of 30 px with offsetX 10 gives x
                // 40, which is passed as padding -40 on both the left and right sides.
                int x = (int) (inset + drawingExtendView.getOffsetX());
                int y = (int) (inset + drawingExtendView.getOffsetY()) + 5;
                cn.quavatro.guideview.GuideBuilder guide = createGuide(drawingExtendView, 0,
                        new DrawingHintComponent(),
                        new DrawingMaskComponent()
                ).setHighlightStyle(5);
                addGuide(guide.setPaddingLeft(-x).setPaddingRight(-x).setPaddingTop(-y).setPaddingBottom(-y).build());
            } catch (Exception e) {
                Logger.log("onInitGuides", e.getLocalizedMessage());
            }
        }
    }
}
