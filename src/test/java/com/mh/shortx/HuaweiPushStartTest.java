/*
 * Checks that on a device reporting HUAWEI as both maker and brand, push picks the HMS platform
 * and waits for its start. Once started, it reports a topic subscription as done through the
 * subscription callback.
 */
package com.mh.shortx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.quavatro.push.PushManager;
import cn.quavatro.push.huawei.HuaweiPushPlatform;
import host.Backend;

/** Push on a Huawei ROM: HMS push is chosen and registers through its stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HuaweiPushStartTest {

    @Test
    public void onAHuaweiPhonePushRegistersThroughHmsAndTakesTopics() {
        // Maker and brand are set before the agreement is granted, so the push manager that exists
        // afterwards sees a Huawei device.
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setBrand("HUAWEI");
        PushManager.destroy();
        try {
            App app = App.getInstance();
            app.getCoreInitializer().grantAgreement(app);
            assertTrue(PushManager.instance.getPlatform() instanceof HuaweiPushPlatform);
            // The token comes on the platform's own thread, then push starts 1.8 s later.
            Backend.await(() -> PushManager.instance.started);
            // Runs main-thread work posted up to two seconds ahead, so delayed start-up steps
            // finish before any topic is used.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

            // Slot 0 takes the callback's status and slot 1 its args; an array is used because a
            // lambda cannot assign local variables.
            Object[] topic = new Object[2];
            PushManager.instance.subscribeTopicWithCallback("tag_daily", (status, message, args) -> {
                topic[0] = status;
                topic[1] = args;
            });
            // Nothing idles between subscribing and this check, so it passes only if the callback
            // has already run by now.
            assertEquals(true, topic[0]);
            assertEquals("tag_daily", topic[1]);
        } finally {
            // Also runs when an assertion fails, so no manager from this test outlives it.
            PushManager.destroy();
        }
    }
}
