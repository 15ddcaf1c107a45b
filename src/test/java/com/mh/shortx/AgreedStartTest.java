package com.mh.shortx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.push.PushManager;
import cn.quavatro.push.oppo.OppoPushPlatform;
import cn.quavatro.push.vivo.VivoPushPlatform;
import cn.quavatro.core.component.web.ui.CustomWebActivity;
import com.mh.shortx.ui.common.CommonActivity;
import host.Backend;
import media.MediaManager;
import navigation.PageRouter;

/** What starts once the user agrees: the ad manager and the push service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AgreedStartTest {

    /** The push switches are on, as on a first start (the settings outlive a test). */
    @Before
    public void pushSwitchesOn() {
        App.getInstance().getSettings().setPushDaily(true);
        App.getInstance().getSettings().setPushEssay(true);
    }

    @Test
    public void agreeingLoadsTheAdConfigAndStartsPush() {
        MediaManager.releaseInstance();
        PushManager.destroy();
        App app = App.getInstance();
        assertNull(MediaManager.getInstance().config);

        app.getCoreInitializer().grantAgreement(app);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotNull(MediaManager.getInstance().config);
        // The bundled config switches the ads on.
        assertTrue(app.isMediaEnabled());
        // This device falls back to Xiaomi push, which starts and takes the topics that the push switches have on.
        assertTrue(PushManager.instance.started);
        assertTrue(PushManager.instance.getPlatform().hasTopic("tag_daily"));
        assertTrue(PushManager.instance.getPlatform().hasTopic("tag_essay"));

        // A message's command link runs as the app's URL command: a web link opens the web page.
        PushManager.instance.dispatchArrived(app, Collections.singletonMap("url", System.getProperty("host.server") + "/web"));
        assertEquals(CustomWebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onAVivoPhonePushStartsThroughVivoAndTakesTheSwitchesTopics() {
        ShadowBuild.setManufacturer("vivo");
        PushManager.destroy();
        try {
            App app = App.getInstance();
            app.getCoreInitializer().grantAgreement(app);
            assertTrue(PushManager.instance.getPlatform() instanceof VivoPushPlatform);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertTrue(PushManager.instance.started);
            assertTrue(PushManager.instance.getPlatform().hasTopic("tag_daily"));
        } finally {
            PushManager.destroy();
        }
    }

    /** The topics that the stand-in server holds for one push device. */
    static String serverTopics(String platform, String rid) {
        try (InputStream in = new URL(System.getProperty("host.server") + "/api/rest/app/push/tags?platform="
                + platform + "&rid=" + rid).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void onAnOppoPhonePushStartsAndTheDailySwitchReachesTheServer() {
        ShadowBuild.setManufacturer("OPPO");
        PushManager.destroy();
        try {
            App app = App.getInstance();
            app.getCoreInitializer().grantAgreement(app);
            // Registration answers, then push starts 1.8 s later.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertTrue(PushManager.instance.started);
            String rid = ((OppoPushPlatform) PushManager.instance.getPlatform()).registrationId;
            Backend.await(() -> serverTopics("oppo", rid).contains("\"oppo\""));

            PageRouter.openPage(app, "PushPageFragment", null);
            CommonActivity page = Robolectric.buildActivity(CommonActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            SwitchButton daily = page.findViewById(R.id.switch_button_daily);
            // On by default, and the start already subscribed it; off removes it.
            assertTrue(daily.isChecked());
            Backend.await(() -> serverTopics("oppo", rid).contains("tag_daily"));
            daily.performClick();
            Backend.await(() -> !serverTopics("oppo", rid).contains("tag_daily"));
        } finally {
            PushManager.destroy();
        }
    }
}
