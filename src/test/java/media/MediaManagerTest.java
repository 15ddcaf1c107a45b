/*
 * Tests MediaManager's ad flow at two levels. A unit test hands a parsed MediaConfig and fake
 * platform classes to loadPlatforms and showSplash. Three app-level tests start App after the
 * user's agreement and drive splash, feed and reward ads through the real activities, polling with
 * Backend.await while the main looper advances. The static shown list records which fake tried a
 * splash, and the @After step releases the MediaManager and ConfigManager singletons so each test
 * starts without a loaded config. agreeWithAds has to run before any activity is built.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.core.ConfigManager;
import cn.quavatro.core.bean.core.MediaConfig;
import com.mh.shortx.App;
import com.mh.shortx.module.cell.score.ScoreTaskItemCell;
import com.mh.shortx.ui.main.MainViewActivity;
import com.mh.shortx.ui.splash.SplashActivity;
import com.mh.shortx.ui.user.member.ScoreTaskActivity;
import host.Backend;
import renriria.NativeMediaController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

    /**
     * Collects each fake's splash attempt in call order; it is static because loadPlatforms
     * receives classes, not instances the test could reach. It is cleared before use.
     */
    static final List<String> shown = new ArrayList<>();

    /**
     * Base for the fakes: it accepts any init, position and config, fills no feed or reward, and
     * leaves loading, refresh and destroy empty, so subclasses differ only in platform id and
     * splash behavior.
     */
    public abstract static class Fake extends MediaPlatform {
        public boolean initSdk(Context context, Map<String, String> config) { return true; }
        public boolean isEnabledFor(String position, Map<String, String> config) { return true; }
        public boolean isPosition(String position) { return true; }
        public boolean showFeed(Context c, Map<String, String> d, ViewGroup v, Map<String, Integer> s, MediaListener l) { return false; }
        public boolean showReward(Activity a, Map<String, String> d, boolean ui, RewardMediaListener l) { return false; }
        public void loadAd(Context context, String position, Map<String, String> data) { }
        public void destroy() { }
        public void refresh(String position) { }
    }

    /** Accepts the splash, then reports a failure at once (as an SDK without fill does). */
    public static class NoFill extends Fake {
        public int getPlatformId() { return 1; }
        public boolean showSplash(Activity a, Map<String, String> d, ViewGroup c, View b, MediaListener l) {
            shown.add("m_1");
            l.onMediaFailed(1, "no fill");
            return true;
        }
    }

    /**
     * Accepts the splash and never calls the listener back, so the fallback chain stops here.
     */
    public static class Filled extends Fake {
        public int getPlatformId() { return 2; }
        public boolean showSplash(Activity a, Map<String, String> d, ViewGroup c, View b, MediaListener l) {
            shown.add("m_2");
            return true;
        }
    }

    /**
     * Behaves like Filled under id 4; with the platform mask 3, bits 1 and 2 are set and 4 is not,
     * so this one is left out.
     */
    public static class OutOfMask extends Filled {
        public int getPlatformId() { return 4; }
    }

    @Test
    public void keepsPlatformsInTheMaskAndFallsBackOnAnEarlyFailure() {
        MediaManager manager = new MediaManager();
        // Gson's fromJson parses leniently, so the unquoted keys are read. Each key is m_ plus a
        // platform id, and m_4 has an app id of its own, so only the mask keeps it out of the key
        // set.
        manager.config = new Gson().fromJson("{status:true,platform:3,"
                + "config:{m_1:{appid:a},m_2:{appid:b},m_4:{appid:c}},"
                + "splash:{m_1:{id:s1},m_2:{id:s2}}}", MediaConfig.class);
        // The fakes' initSdk ignores the context, so null is enough here.
        manager.loadPlatforms(null, NoFill.class, Filled.class, OutOfMask.class);
        assertEquals(new HashSet<>(java.util.Arrays.asList("m_1", "m_2")), manager.platforms.keySet());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<String> failures = new ArrayList<>();
        shown.clear();
        assertTrue(manager.showSplash(activity, new FrameLayout(activity), new View(activity), new MediaListener() {
            public void onMediaPresent(int code) { }
            public void onMediaFailed(int code, String msg) { failures.add(msg); }
            public void onMediaDismissed(int code) { }
            public void onMediaTick(int code, long sec) { }
            public void onMediaClick(int code, boolean isSkip) { }
        }));
        // NoFill fails inside showSplash and the manager moves on to Filled, giving m_1 then m_2.
        assertEquals(java.util.Arrays.asList("m_1", "m_2"), shown);
        // The early failure is taken up by the fallback and never reaches the caller's listener.
        assertEquals(0, failures.size());
    }

    @After
    public void dropTheAdConfig() {
        // Both singletons keep the loaded ad config, so releasing them stops one test's platforms
        // from reaching the next.
        MediaManager.releaseInstance();
        ConfigManager.release();
    }

    /**
     * The start once the user agreed, with the bundled ad config: the GDT (m_2) and CSJ (m_1) stand-ins first, then
     * the app's own ads (m_0) from the stand-in server.
     */
    static App agreeWithAds() {
        // Drops any earlier manager so the one built during this start is new.
        MediaManager.releaseInstance();
        App app = App.getInstance();
        app.getCoreInitializer().grantAgreement(app);
        // The INTERNET grant is in place before the looper runs the work posted by the agreement.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ShadowLooper.idleMainLooper();
        return app;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, returning null
     * if none does; contentEquals compares any CharSequence, including styled text.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Lets the server answer and the screen lay out until the text shows. */
    static View awaitText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        Backend.await(() -> {
            // Each poll advances the main looper by 50 ms so posted work and layout run between
            // checks.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return find(root, text) != null;
        });
        return find(root, text);
    }

    @Test
    @Config(application = App.class)
    public void aStartTwelveHoursAfterTheFirstFallsThroughBothSdksToTheAppsOwnSplashAd() {
        App app = agreeWithAds();
        // The first start shows no splash ad.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(0, first.splashController.getAdContainer().getChildCount());
        SharedPreferences prefs = app.getCoreInitializer().getPreferences();
        // Moves the stored "tfirst" value back by 13 × 3600 = 46800, which is 13 hours in seconds,
        // so the next start counts as past the twelve-hour mark.
        prefs.edit().putLong("tfirst", prefs.getLong("tfirst", 0) - 13 * 3600).apply();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup ad = splash.splashController.getAdContainer();
        // The SDK fakes fill nothing, so the child that appears, an ImageView, comes from the
        // app's own ad.
        Backend.await(() -> ad.getChildCount() > 0);
        assertTrue(ad.getChildAt(0) instanceof ImageView);
        assertNotNull(find(splash.getWindow().getDecorView(), "去除广告"));
        // Six seconds of looper time let the splash finish and start the main screen.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(MainViewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(application = App.class, qualifiers = "h640dp")
    public void theAdSlotOfTheFirstListShowsTheAppsOwnFeedAd() {
        agreeWithAds();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash preloads each platform's feed ads; no SDK stand-in fills any.
        NativeMediaController own = (NativeMediaController) MediaManager.getInstance().platforms.get("m_0");
        // Waits until the app's own platform holds at least one preloaded feed ad, before the main
        // screen asks for one.
        Backend.await(() -> own.feedList.size() > 0);
        // The splash runs out and starts the main activity; that intent is then used to build
        // MainViewActivity.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertNotNull(awaitText(main, "单图推广"));
    }

    @Test
    @Config(application = App.class)
    public void aRewardTaskThatNoPlatformFillsEndsInTheFailureNotice() {
        agreeWithAds();
        ScoreTaskActivity tasks = Robolectric.buildActivity(ScoreTaskActivity.class).setup().get();
        View row = awaitText(tasks, "观看视频");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView list = (RecyclerView) row.getParent();
        int position = list.getChildAdapterPosition(row);
        list.scrollToPosition(position);
        // After the scroll, a second of looper time binds the holder at that position so its
        // button can be read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View button = ((ScoreTaskItemCell.ViewHolder) list.findViewHolderForAdapterPosition(position)).btn;
        android.graphics.Rect r = new android.graphics.Rect();
        // A true result means part of the button is on screen, and r receives the bounds used for
        // the tap.
        assertTrue(button.getGlobalVisibleRect(r));
        // the fast-click guard may still hold another test's tap
        app.core.ObjectStore.getByType(app.platform.ClickGuard.class).lastTag = null;
        long now = SystemClock.uptimeMillis();
        View decor = tasks.getWindow().getDecorView();
        // A down and up pair at the button's center goes through the decor view, so the tap
        // follows the normal touch path, including the click guard, rather than calling the button
        // directly.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));

        // With no platform filling the reward, a second of looper time is enough for the failure
        // toast to show.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowToast.showedToast("激励视频加载失败，请稍后再试"));
    }
}
