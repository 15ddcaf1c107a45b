/*
 * Tests NightModeGuide, an overlay tip anchored at the view with id night_mode. In a bare Activity
 * the tip is added as one extra child of the decor view, shows the tip and next-button texts, and
 * is removed by a tap. Under the real App, the user tab shows the tip on the first start and not
 * on the second. containsText walks a view tree looking for a TextView with exactly the given
 * text.
 */
package app.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.view.View;
import android.widget.TextView;

import com.mh.shortx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.AppContext;
import com.mh.shortx.App;
import com.mh.shortx.ui.main.MainViewActivity;

@RunWith(RobolectricTestRunner.class)
public class NightModeGuideTest {

    /** A first run shows the eye-care tip at the night-mode button; a tap closes it, a later run adds none. */
    @Test
    public void tipShowsOnceBelowNightModeButton() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        View eye = new View(activity);
        eye.setId(R.id.night_mode);
        // An 80×80 anchor gives the tip a laid-out target.
        parent.addView(eye, new FrameLayout.LayoutParams(80, 80));
        activity.setContentView(parent);
        // Idling lets layout finish before the baseline child count is taken and the guide is
        // shown.
        ShadowLooper.idleMainLooper();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The baseline child count: showing the tip must add exactly one child, and tapping it
        // must remove that child again.
        int before = decor.getChildCount();

        NightModeGuide guide = new NightModeGuide();
        guide.showOn(activity, parent, 1, 0);
        assertTrue(guide.start());
        assertEquals(before + 1, decor.getChildCount());
        // The overlay sits at the old count's index, meaning it was appended last.
        ViewGroup overlay = (ViewGroup) decor.getChildAt(before);
        ShadowLooper.idleMainLooper();
        assertTrue(containsText(overlay, activity.getString(R.string.string_guide_user_eye_care_mode)));
        assertTrue(containsText(overlay, activity.getString(R.string.string_guide_next_button)));

        overlay.performClick();
        assertEquals(before, decor.getChildCount());

        NightModeGuide again = new NightModeGuide();
        again.showOn(activity, parent, 1, 1);
        // The second guide declines to start, so no overlay is added.
        assertFalse(again.start());
    }

    /** The user tab shows the eye-care tip the first time; the next start of the app shows it no more. */
    @Test
    @Config(application = App.class)
    public void theUserTabShowsTheTipOncePerVersion() {
        App.getInstance().getCoreInitializer().grantAgreement(App.getInstance());
        // the guide's store outlives a test: whichever test opened the user tab before
        app.core.ObjectStore.getByType(guide.GuideManager.class).prefs.edit().clear().commit();
        String tip = App.getInstance().getString(R.string.string_guide_user_eye_care_mode);
        assertTrue(userTabShows(tip));
        // The second start uses the same store and no longer shows the tip.
        assertFalse(userTabShows(tip));
    }

    static boolean userTabShows(String text) {
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        // The user tab is taken to be the tab host's last child.
        main.tabHost.selectIndex(main.tabHost.getChildCount() - 1);
        ShadowLooper.idleMainLooper();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        boolean shown = containsText(decor, text);
        // The overlay is the decor's last child. Clicking it closes the tip, so the next assertion
        // holds whether or not the tip was shown.
        if (shown) decor.getChildAt(decor.getChildCount() - 1).performClick();
        assertFalse(containsText(decor, text));
        return shown;
    }

    static boolean containsText(View view, String text) {
        // Only an exact text match counts. contentEquals compares against any CharSequence,
        // including styled text.
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
