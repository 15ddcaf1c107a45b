/*
 * Checks how UserManager keeps a login token: each persisted token replaces the cached entry under
 * "user_authorize_token", and a null token logs the user out. Before each test, setUp initialises
 * AppContext with the Robolectric application. After each test, tearDown releases the
 * ConfigManager and ObjectStore singletons so that no cached token reaches the next test.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.AppContext;
import app.core.ConfigManager;
import app.core.ObjectStore;
import cn.quavatro.core.bean.user.UserToken;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ConfigManager.release();
        ObjectStore.release();
    }

    /**
     * Builds the token by parsing JSON with Gson. A null name is written as JSON null, so the
     * parsed name stays null; token(7, "t2", null) parses {"uid":7,"token":"t2","name":null}.
     */
    static UserToken token(long uid, String token, String name) {
        return new Gson().fromJson("{\"uid\":" + uid + ",\"token\":\"" + token + "\",\"name\":" + (name == null ? "null" : "\"" + name + "\"") + "}", UserToken.class);
    }

    @Test
    public void aNewTokenOfTheSameUserKeepsTheKnownNameAndIsStored() {
        UserManager manager = new UserManager();
        manager.persistToken(token(7, "t1", "Ann"));
        // Same uid 7 with no name: the manager is expected to keep "Ann" from the earlier token
        // while the stored token string becomes t2.
        manager.persistToken(token(7, "t2", null));

        assertEquals(7, manager.getUid());
        assertEquals("Ann", manager.getToken().getName());
        UserToken stored = ConfigManager.getInstance().getCached("user_authorize_token");
        assertEquals("t2", stored.getToken());

        // A null token logs out: the uid falls back to -1, the user detail is dropped and the
        // cached entry is removed.
        manager.persistToken(null);
        assertEquals(-1, manager.getUid());
        assertNull(manager.getUserDetail());
        assertNull(ConfigManager.getInstance().getCached("user_authorize_token"));
    }
}
