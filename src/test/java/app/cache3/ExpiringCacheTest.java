/*
 * Checks the per-entry lifetime of ExpiringCache. An entry put with 0 seconds is still there after
 * 1.1 s, while one put with 1 second is gone by then. Looking up or removing an absent or expired
 * key leaves the other entries in place.
 */
package app.cache3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpiringCacheTest {

    @Test
    public void entriesLiveUntilTheirSecondsRunOut() throws Exception {
        ExpiringCache<String, String> cache = new ExpiringCache<>(4);
        cache.put("kept", "a", 0);
        cache.put("short", "b", 1);
        assertEquals("b", cache.get("short"));
        // The extra 100 ms puts the check safely past the 1-second lifetime, even if the timer is
        // a little late.
        Thread.sleep(1100);
        assertNull(cache.get("short"));
        assertEquals("a", cache.get("kept"));
    }

    @Test
    public void removingAnAbsentOrExpiredKeyLeavesTheOtherEntries() throws Exception {
        ExpiringCache<String, String> cache = new ExpiringCache<>(4);
        cache.put("kept", "a", 0);
        cache.put("short", "b", 1);
        assertNull(cache.remove("absent"));
        Thread.sleep(1100);
        assertNull(cache.remove("short"));
        assertEquals("a", cache.get("kept"));
    }
}
