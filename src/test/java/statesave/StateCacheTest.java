/*
 * Checks that a state map written through a DirectoryStore is read back by a new StateCache on the
 * same folder. A value that is not a map, or no value, loads as null.
 */
package statesave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cache2.DirectoryStore;

@RunWith(RobolectricTestRunner.class)
public class StateCacheTest {

    @Test
    public void aSavedStateMapIsReadBackFromDiskAndOtherValuesCountAsMissing() throws Exception {
        File dir = Files.createTempDirectory("state").toFile();
        HashMap<String, Serializable> map = new HashMap<>();
        map.put("page", 3);
        // Each write uses its own StateCache, so the fresh one below finds them only on disk.
        new StateCache(10, new DirectoryStore(dir)).saveStateMap("k1", map);
        new StateCache(10, new DirectoryStore(dir)).put("k2", "not a map");

        StateCache fresh = new StateCache(10, new DirectoryStore(dir));
        assertEquals(3, fresh.loadState("k1").get("page"));
        // Stored with put as a plain String, so loadState treats it as missing.
        assertNull(fresh.loadState("k2"));
        assertNull(fresh.getStateMap("missing"));
    }
}
