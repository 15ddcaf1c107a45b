/*
 * Drives the single-image viewer and the gallery under Robolectric, against the server whose
 * address comes from the host.server system property. Each viewer is opened through its static
 * start method. The Intent it started is taken from the shadow application and built into a live
 * activity. A tap on the download button is then read back as the DownloadRequest handed to the
 * next started service.
 */
package cn.quavatro.core.component.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;

import com.mh.shortx.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.quavatro.core.R;
import cn.quavatro.image.engine.fresco.zoomable.ZoomableDraweeView;
import download.DownloadRequest;
import app.core.ObjectStore;
import app.platform.ClickGuard;

/** The image viewers: the one-image viewer and the gallery of an article's images, each with its download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PhotosActivityTest {

    /**
     * Takes the next service Intent the app started and reads its "data" extra as the request; it
     * relies on a download having been queued since the last call.
     */
    static DownloadRequest nextDownload(App app) {
        Intent service = shadowOf(app).getNextStartedService();
        return (DownloadRequest) service.getSerializableExtra("data");
    }

    @Test
    public void theViewersShowTheImagesZoomableAndDownloadTheOneShown() throws Exception {
        App app = App.getInstance();
        ObjectStore.getByType(ClickGuard.class).lastTag = null; // no tap of another test counts
        String host = System.getProperty("host.server");
        // Granting the image permission up front lets the download go ahead without the permission
        // request screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        // A feed's picture: one zoomable image.
        PhotoActivity.startSimple(app, host + "/img/grey.png");
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The zoomable image is the frame's first child, and a controller on it shows that the
        // image load was set up.
        ZoomableDraweeView image = (ZoomableDraweeView) ((ViewGroup) photo.findViewById(R.id.frame)).getChildAt(0);
        assertNotNull(image.getController());
        photo.downloadView.performClick();
        // Once the download is queued, the single viewer's button is expected to be disabled.
        assertFalse(photo.downloadView.isEnabled());
        assertEquals(host + "/img/grey.png", nextDownload(app).getUrl());

        // An article's pictures: a gallery opened at the tapped one.
        PhotosActivity.start(app, host + "/img/teal.png", new ArrayList<>(List.of(host + "/img/grey.png", host + "/img/teal.png")));
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The gallery opened at the second of two URLs, so the counter is one-based over the list
        // size: 2 / 2.
        assertEquals("2 / 2", photos.pageNumberView.getText().toString());
        assertTrue(photos.pager.getChildAt(0) instanceof ZoomableDraweeView);
        // Moving to page 0 without animation must update the counter before the next line reads
        // it.
        photos.pager.setCurrentItem(0, false);
        assertEquals("1 / 2", photos.pageNumberView.getText().toString());
        Thread.sleep(350); // taps closer than 300 ms count as one
        // The gallery downloads the page now shown, grey.png, typed as an image.
        photos.downloadView.performClick();
        DownloadRequest request = nextDownload(app);
        assertEquals(DownloadRequest.TYPE_IMAGE, request.getType());
        assertEquals(host + "/img/grey.png", request.getUrl());
    }
}
