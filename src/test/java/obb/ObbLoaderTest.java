/*
 * Checks that ObbLoader.JsonLoader prefers a written pack over the bundled asset of that key, and
 * that a key without an underscore resolves to nothing.
 */
package obb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Map;

import app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObbLoaderTest {

    @Test
    public void aDownloadedPackWinsOverTheBundledAsset() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        ObbLoader.JsonLoader<Object> loader = new ObbLoader.JsonLoader<>(Object.class);
        // Removes any pack left by an earlier run, so the first read must come from the bundled
        // asset.
        loader.delete("app_poster_buckets");
        assertNotNull(loader.apply("app_poster_buckets"));
        loader.write("app_poster_buckets", "{\"ver\":7}");
        // Parsed into Object, the JSON number comes back as the Double 7.0.
        assertEquals(7.0, ((Map) loader.apply("app_poster_buckets")).get("ver"));
        // keys without an underscore name no pack
        assertNull(loader.apply("buckets"));
    }
}
