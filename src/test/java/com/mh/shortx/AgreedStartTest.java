package com.mh.shortx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.quavatro.push.PushManager;
import media.MediaManager;

/** What starts once the user agrees: the ad manager and the push service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AgreedStartTest {

    @Test
    public void agreeingLoadsTheAdConfigAndStartsPush() {
        MediaManager.releaseInstance();
        PushManager.destroy();
        App app = App.getInstance();
        assertNull(MediaManager.getInstance().config);

        app.getCoreInitializer().grantAgreement(app);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotNull(MediaManager.getInstance().config);
        // The bundled config switches no ad platform on: the splash takes its no-ad path.
        assertFalse(app.isMediaEnabled());
        // Push was asked to start; no push stand-in supports this device, so none registers.
        assertNotNull(PushManager.instance);
        assertFalse(PushManager.instance.started);
    }
}
