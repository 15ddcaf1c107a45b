/*
 * Checks the permission round trip for an image download. Lacking READ_MEDIA_IMAGES, the viewer
 * starts PermissionsRequestActivity, which shows a hint and requests the permission. The test then
 * calls its onRequestPermissionsResult by hand with the answer. A denial finishes the prompt and
 * shows a dialog. A grant finishes it and lets the viewer start the download service.
 */
package cn.quavatro.core.module.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.mh.shortx.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.quavatro.core.R;
import cn.quavatro.core.component.photos.PhotoActivity;
import download.DownloadRequest;
import app.core.ObjectStore;
import app.platform.ClickGuard;

/** A permission the app lacks: asked on the request screen, the answer handed back to the screen that asked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PermissionsRequestActivityTest {

    /**
     * The one permission the viewer needs to save an image, used both as the expected request and
     * in the result passed back.
     */
    static final String[] IMAGES = {Manifest.permission.READ_MEDIA_IMAGES};

    @Test
    public void theRequestScreenAsksAndHandsTheAnswerBackToTheCaller() {
        App app = App.getInstance();
        ObjectStore.getByType(ClickGuard.class).lastTag = null; // no tap of another test counts
        String url = System.getProperty("host.server") + "/img/grey.png";
        // Built straight from an Intent carrying the url extra, with the permission not granted.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(app, PhotoActivity.class).putExtra("url", url)).setup().get();

        // Refused and never to be asked again: the viewer offers the app's settings.
        photo.downloadView.performClick();
        PermissionsRequestActivity prompt = Robolectric.buildActivity(PermissionsRequestActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The hint shown for this request is the storage explanation.
        assertEquals(app.getString(R.string.permission_tip_storage),
                ((TextView) prompt.findViewById(R.id.id_permissions_hint)).getText().toString());
        assertArrayEquals(IMAGES, shadowOf(prompt).getLastRequestedPermission().requestedPermissions);
        // Simulates the user's refusal under the activity's own request code.
        prompt.onRequestPermissionsResult(PermissionsRequestActivity.REQUEST_CODE, IMAGES, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(prompt.isFinishing());
        // The dialog shown after the refusal is the latest one, and its message is the
        // permissions-denied text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.dialog_some_permissions_denied_message), message.getText().toString());

        // Granted: the viewer's download goes on.
        photo.downloadView.performClick();
        prompt = Robolectric.buildActivity(PermissionsRequestActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The permission is granted on the shadow application before the result arrives, so the
        // viewer's later check sees it as granted.
        shadowOf(app).grantPermissions(IMAGES);
        prompt.onRequestPermissionsResult(PermissionsRequestActivity.REQUEST_CODE, IMAGES, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prompt.isFinishing());
        // The download goes to the viewer's url, read from the started service's "data" extra.
        assertEquals(url, ((DownloadRequest) shadowOf(app).getNextStartedService().getSerializableExtra("data")).getUrl());
    }
}
