package cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LruSerializableCacheTest {

    @Test
    public void valuesOutliveTheMemoryLayerUntilTheyExpireOrAreWiped() throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        LruSerializableCache cache = new LruSerializableCache(2, new DirectoryStore(dir));
        assertTrue(cache.putWithExpiry("short", "s", 1));
        cache.put("kept", "k");
        // clear() drops only the memory copies; a fresh cache over the same directory still reads them
        cache.clear();
        LruSerializableCache other = new LruSerializableCache(2, new DirectoryStore(dir));
        assertEquals("s", other.get("short"));
        assertEquals("k", other.get("kept"));
        Thread.sleep(1100);
        // the memory copy taken from disk keeps the disk expiry
        assertNull(other.get("short"));
        assertNull(new DirectoryStore(dir).get("short"));
        // setEnabled(true) is "trim all": memory and disk are emptied
        other.setEnabled(true);
        assertFalse(other.contains("kept"));
        assertEquals(0, new DirectoryStore(dir).size());
    }

    @Test
    public void aStoreWithoutDirectoryKeepsValuesInMemoryOnly() {
        LruSerializableCache cache = new LruSerializableCache(10, new DirectoryStore(null));
        assertTrue(cache.put("list", "page"));
        assertEquals("page", cache.get("list"));
        assertFalse(new DirectoryStore(null).put("list", "page"));
        // a null value deletes
        cache.put("list", null, 0);
        assertNull(cache.get("list"));
    }
}
