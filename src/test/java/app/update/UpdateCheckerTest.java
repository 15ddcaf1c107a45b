/*
 * Opens the main screen with the installed version code forced below the server's. It then checks
 * that the update check caches the server's answer and starts the update dialog activity. The
 * dialog is built from the started intent to check its title, text and visible cancel button, and
 * a cancel click must finish it.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mh.shortx.App;
import com.mh.shortx.ui.main.MainViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.quavatro.core.R;
import cn.quavatro.core.component.update.dialog.UpdateDialogActivity;
import host.Backend;

/** The update check when the main screen opens: the server's newer version opens the update dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UpdateCheckerTest {

    @Test
    public void anOlderInstalledVersionGetsTheUpdateDialogOfTheServersVersion() {
        App app = App.getInstance();
        // Nothing is cached before the check, so the cached update read later must come from this
        // start.
        assertNull(UpdateChecker.getCachedUpdate());
        // The server's newest version is 1; the installed one is made older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // Setting up the main activity starts the update check in the background.
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();

        // Polls until the main screen has started another activity, which is the sign that the
        // check finished.
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The cached answer carries the server's version 1, newer than the installed 0.
        assertEquals(1, UpdateChecker.getCachedUpdate().getData().getVersion());

        // Builds the dialog from the very intent the main screen sent, so it shows what the check
        // passed along.
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        assertEquals("发现新版本 V1.0", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("本地替身服务给出的版本信息", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        View cancel = dialog.findViewById(R.id.cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Pressing cancel must finish the dialog activity.
        cancel.performClick();
        assertTrue(dialog.isFinishing());
    }
}
