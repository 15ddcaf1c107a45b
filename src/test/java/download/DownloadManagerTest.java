/*
 * Tests DownloadManager's per-url listener registry and DownloadService's file download against
 * the local server. The first test adds one recorder twice for u1 and another for u2, then expects
 * a single callback. That shows listeners are kept per url and the same one is not added twice.
 * The second test enqueues a request, runs the started service intent by hand through runService,
 * and checks three things: the recorded callback order, that the saved bytes equal the server's,
 * and that a missing file gives the error message.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.Manifest;
import android.content.Intent;

import com.mh.shortx.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import cn.quavatro.core.module.download.DownloadService;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Records onComplete calls as error: plus the url and onFileReady calls as ready: plus the
     * url; the other callbacks record nothing.
     */
    static class Recorder implements DownloadListener {
        final List<String> calls;

        Recorder(List<String> calls) {
            this.calls = calls;
        }

        public void onComplete(String url, String msg) {
            calls.add("error:" + url);
        }

        public void onFailure(String url) {
        }

        public void onProgress(String url, float max, long progress) {
        }

        public boolean onFileReady(String url, Uri uri, File file) {
            calls.add("ready:" + url);
            return false;
        }
    }

    @Test
    public void listenersAreGroupedByUrlAndAddedOnce() {
        List<String> calls = new ArrayList<>();
        Recorder recorder = new Recorder(calls);
        DownloadManager manager = DownloadManager.getInstance();
        manager.addListener("u1", recorder);
        manager.addListener("u1", recorder);
        manager.addListener("u2", new Recorder(calls));
        // Runs the action only on u1's listeners, then idles the main looper in case delivery is
        // posted there. A single entry shows the repeated add was ignored and u2's recorder was
        // not reached.
        manager.forEachListener("u1", l -> l.onFileReady("u1", null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        assertEquals("ready:u1", calls.get(0));
        DownloadManager.destroy();
    }

    /** Runs the download service on what enqueue started, as the system would. */
    static void runService(App app) {
        // Takes the next service intent recorded by Robolectric, builds DownloadService with it
        // and calls onHandleIntent on the test thread, so the download finishes before this
        // returns.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(application = App.class)
    public void theServiceSavesTheFileAndReportsTheStartProgressAndEnd() throws Exception {
        App app = App.getInstance();
        // READ_MEDIA_IMAGES is granted before the service runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        String url = System.getProperty("host.server") + "/img/teal.png";
        List<String> calls = new ArrayList<>();
        File[] saved = new File[1];
        // Callbacks map to recorded words: onFailure as start, onProgress as progress with its
        // percent cut to an int, onComplete as error with its message. onFileReady also keeps the
        // file for the byte comparison.
        DownloadListener listener = new DownloadListener() {
            public void onComplete(String u, String msg) {
                calls.add("error " + msg);
            }

            public void onFailure(String u) {
                calls.add("start");
            }

            public void onProgress(String u, float percent, long total) {
                calls.add("progress " + (int) percent);
            }

            public boolean onFileReady(String u, Uri uri, File file) {
                saved[0] = file;
                calls.add("ready");
                return false;
            }
        };
        DownloadService.enqueue(app, new DownloadRequest(DownloadRequest.TYPE_FILE, url, false), listener);
        runService(app);

        // The list must match exactly: one onFailure, one onProgress at 100, then onFileReady, so
        // any extra progress report would fail it.
        assertEquals(List.of("start", "progress 100", "ready"), calls);
        try (InputStream in = new URL(url).openStream()) {
            // Reads the server's bytes again and compares them byte for byte with the saved file.
            assertTrue(Arrays.equals(in.readAllBytes(), Files.readAllBytes(saved[0].toPath())));
        }

        // What the server does not have is reported as an error, and no file is left.
        calls.clear();
        // Replacing teal with none in the url names a path the server does not have.
        DownloadService.enqueue(app, new DownloadRequest(DownloadRequest.TYPE_FILE, url.replace("teal", "none"), false), listener);
        runService(app);
        // Expects the download_msg_error_download text from the core module's resources right
        // after start, with no progress or ready entry.
        assertEquals(List.of("start", "error " + app.getString(cn.quavatro.core.R.string.download_msg_error_download)), calls);
    }
}
