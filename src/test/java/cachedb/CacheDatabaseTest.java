/*
 * Checks that a cached row's expiry is an epoch second, with 0 meaning no expiry, and that
 * clearCache(false) deletes only expired rows while clearCache(true) deletes the rest.
 */
package cachedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDatabaseTest {

    @Test
    public void rowsLiveUntilTheirEpochSecondAndTrimKeepsTheRest() {
        CacheDatabase db = new CacheDatabase(RuntimeEnvironment.getApplication(), null, null, 1);
        long now = System.currentTimeMillis() / 1000;
        db.putCache("forever", "a", 0);
        db.putCache("later", "b", now + 3600);
        db.putCache("gone", "c", now - 10);
        assertNull(db.getCache("gone"));
        assertEquals("b", db.getCache("later"));
        db.putCache("gone2", "d", now - 10);
        // trimming removes only the expired row
        assertEquals(1, db.clearCache(false));
        assertEquals("a", db.getCache("forever"));
        // Two rows remain, "forever" and "later", and the full clear counts both.
        assertEquals(2, db.clearCache(true));
        db.close();
    }
}
