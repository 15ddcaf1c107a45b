package download;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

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
        manager.forEachListener("u1", l -> l.onFileReady("u1", null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        assertEquals("ready:u1", calls.get(0));
        DownloadManager.destroy();
    }
}
