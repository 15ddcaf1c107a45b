/*
 * Drives the permission presenter through a fake view that records each result report and each
 * system request. A permission already granted is reported at once with no request. A missing one
 * is handed to requestPermissions. Results from the system are split into granted and denied
 * lists. The fake offers a rationale only for CAMERA, which lets a test tell a plain denial from
 * one that counts as never ask again.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionPresenterTest {

    /** A screen without the hint panels; rationale is shown only for CAMERA. */
    static class FakeView implements PermissionView {
        /**
         * One entry per onRequestResult call, written as all-passed flag, granted list, denied
         * list and never-ask flag, so a test can compare the whole sequence of reports as strings.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Stays null until the presenter asks the system, so null proves that no request was made.
         */
        String[] requested;

        @Override
        public void onRequestResult(boolean isPassAll, List<String> pass, List<String> noPass, boolean isNeverSet) {
            events.add(isPassAll + " " + pass + " " + noPass + " " + isNeverSet);
        }

        @Override
        public void requestPermissions(String[] permissions) {
            requested = permissions;
        }

        @Override
        public boolean shouldShowRequestPermissionRationale(String permissionName) {
            return Manifest.permission.CAMERA.equals(permissionName);
        }

        @Override
        public <T extends View> T findViewById(int id) {
            // Returns null for every id, so the presenter finds no hint panels and must still
            // request the permissions without them.
            return null;
        }
    }

    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String CAMERA = Manifest.permission.CAMERA;

    @Test
    public void grantedPermissionsAreReportedWithoutAsking() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow marks STORAGE as granted for the application, so the presenter's
        // check sees it as already held.
        Shadows.shadowOf(app).grantPermissions(STORAGE);
        FakeView view = new FakeView();

        new PermissionPresenter(view).showPermissionRequest(app, new String[]{STORAGE}, "hint", true);

        assertNull(view.requested);
        assertEquals(List.of("true [" + STORAGE + "] [] false"), view.events);
    }

    @Test
    public void missingPermissionsAreRequestedEvenWhenTheScreenHasNoHintPanel() {
        FakeView view = new FakeView();
        new PermissionPresenter(view).showPermissionRequest(RuntimeEnvironment.getApplication(), new String[]{CAMERA}, "hint", true);

        assertEquals(CAMERA, view.requested[0]);
        // No report is sent while the request is pending; the outcome arrives later through
        // onRequestPermissionsResult.
        assertEquals(0, view.events.size());
    }

    @Test
    public void aDenialWithoutRationaleCountsAsNeverAskAgain() {
        FakeView view = new FakeView();
        PermissionPresenter presenter = new PermissionPresenter(view);
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;

        // First round: STORAGE is granted and CAMERA denied, but CAMERA still offers a rationale,
        // so the never-ask flag stays false.
        presenter.onRequestPermissionsResult(new String[]{STORAGE, CAMERA}, new int[]{granted, denied});
        // Second round: both are denied, and STORAGE has no rationale, which turns the flag true
        // even though CAMERA still offers one.
        presenter.onRequestPermissionsResult(new String[]{STORAGE, CAMERA}, new int[]{denied, denied});

        assertEquals(List.of(
                "false [" + STORAGE + "] [" + CAMERA + "] false",
                "false [] [" + STORAGE + ", " + CAMERA + "] true"), view.events);
    }
}
