/*
 * Tests the two jobs of ConfigManager. It loads a typed config cached under a key built from its
 * group and type, falling back to the bundled asset, and it saves arbitrary values that outlive
 * the manager instance. Each test starts with AppContext set to the Robolectric application.
 * Afterwards both ConfigManager and ObjectStore are released, so no cached instance leaks into the
 * next test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.AppContext;
import cn.quavatro.core.bean.tab.ViewsConfig;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ConfigManager.release();
        ObjectStore.release();
    }

    @Test
    public void aTypedConfigIsReadFromItsCacheKeyElseFromTheBundledAsset() {
        ConfigManager manager = ConfigManager.getInstance();
        // ViewsConfig -> "views": nothing cached yet, so assets/config/common/views.json is read.
        ViewsConfig bundled = manager.load("common", ViewsConfig.class);
        assertNotNull(bundled);
        assertEquals("home", bundled.getTabs().get(0).getTag());

        ViewsConfig empty = new ViewsConfig();
        // "config_common_views" is the key that load("common", ViewsConfig.class) reads, so this
        // saved empty config now wins over the asset.
        manager.save("config_common_views", empty);
        assertNull(manager.load("common", ViewsConfig.class).getTabs());
    }

    @Test
    public void savedValuesSurviveANewManagerAndNullRemovesThem() {
        ArrayList<String> history = new ArrayList<>();
        history.add("tag");
        ConfigManager.getInstance().saveWithExpiry("search_history_tags", history, 0);
        // A later change to the caller's list is not stored.
        history.add("later");

        // Releasing the manager forces the next getInstance to read the value back rather than
        // reuse the old instance.
        ConfigManager.release();
        ArrayList<String> read = ConfigManager.getInstance().getCached("search_history_tags");
        assertEquals(1, read.size());

        // Saving null removes the entry, so getCached returns null and getCachedOr returns its
        // fallback.
        ConfigManager.getInstance().saveWithExpiry("search_history_tags", null, 0);
        assertNull(ConfigManager.getInstance().getCached("search_history_tags"));
        assertEquals("def", ConfigManager.getInstance().getCachedOr("missing", "def"));
    }
}
