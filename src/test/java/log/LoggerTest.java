/*
 * Checks Logger's output through Robolectric's captured log: with debug off a plain log call
 * writes nothing while an error still does, and once debug is on a tagged call writes under its
 * own tag. Every call joins its arguments with a comma and a space, and a null argument is written
 * as "null".
 */
package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void mixedArgumentsJoinAndDebugWaitsForTheSwitch() {
        ShadowLog.clear();
        Logger.setDebug(false);
        Logger.log("hidden", 1);
        Logger.error("下载失败", 3, new IllegalStateException("boom"));
        assertEquals(1, ShadowLog.getLogs().size());
        String msg = ShadowLog.getLogs().get(0).msg;
        // The exception appears as its toString; startsWith allows for anything written after it.
        assertTrue(msg, msg.startsWith("下载失败, 3, java.lang.IllegalStateException: boom"));

        Logger.setDebug(true);
        Logger.logTag("GDT", "onADLoad", null);
        assertEquals("GDT", ShadowLog.getLogs().get(1).tag);
        assertEquals("onADLoad, null", ShadowLog.getLogs().get(1).msg);
        // The debug switch is static, so it is turned back off to keep it from carrying into other
        // tests.
        Logger.setDebug(false);
    }
}
