/*
 * Checks that after two failed loads AsyncLoader stops loading, and that reset lets it load again.
 */
package app.export;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AsyncLoaderTest {

    @Test
    public void resetAfterTwoFailedLoadsAllowsAnotherLoad() {
        // The callback does nothing; only shouldLoad's answers are checked.
        AsyncLoader loader = new AsyncLoader(path -> { });
        loader.setPath("missing.png");
        loader.onError(new IOException("first"));
        loader.onError(new IOException("second"));
        assertFalse(loader.shouldLoad());

        loader.reset();
        assertTrue(loader.shouldLoad());
    }
}
