package resource.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.collection.LruCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

    /**
     * Decodes files as UTF-8 text, giving null on any read failure. It keeps at most 4 entries in
     * memory, since LruCache counts each entry as 1 unless sizeOf is overridden.
     */
    static class TextCache extends ResourceCache<String> {
        TextCache() {
            super("text");
        }

        @Override
        public String decode(File data) {
            try {
                return new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public LruCache<String, String> createMemoryCache() {
            return new LruCache<>(4);
        }
    }

    @Test
    public void aDecodedFileIsServedFromMemoryAfterwards() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File source = File.createTempFile("font", ".txt");
        Files.write(source.toPath(), "glyphs".getBytes(StandardCharsets.UTF_8));
        TextCache cache = new TextCache();
        String url = "file://" + source.getAbsolutePath();
        // Nothing for this URL is on disk before the first getResource.
        assertNull(cache.getFromDisk(url));
        assertEquals("glyphs", cache.getResource(url));
        source.delete();
        // The source file was deleted, so this answer can only come from memory.
        assertEquals("glyphs", cache.getResource(url));
        // A URL naming no file yields null rather than an exception.
        assertNull(cache.getResource("file:///no/such/file"));
    }
}
