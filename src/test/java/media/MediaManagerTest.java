package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.quavatro.core.bean.core.MediaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

    static final List<String> shown = new ArrayList<>();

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

    public static class Filled extends Fake {
        public int getPlatformId() { return 2; }
        public boolean showSplash(Activity a, Map<String, String> d, ViewGroup c, View b, MediaListener l) {
            shown.add("m_2");
            return true;
        }
    }

    public static class OutOfMask extends Filled {
        public int getPlatformId() { return 4; }
    }

    @Test
    public void keepsPlatformsInTheMaskAndFallsBackOnAnEarlyFailure() {
        MediaManager manager = new MediaManager();
        manager.config = new Gson().fromJson("{status:true,platform:3,"
                + "config:{m_1:{appid:a},m_2:{appid:b},m_4:{appid:c}},"
                + "splash:{m_1:{id:s1},m_2:{id:s2}}}", MediaConfig.class);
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
        assertEquals(java.util.Arrays.asList("m_1", "m_2"), shown);
        assertEquals(0, failures.size());
    }
}
