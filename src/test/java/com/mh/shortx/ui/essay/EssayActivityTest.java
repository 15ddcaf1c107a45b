package com.mh.shortx.ui.essay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.mh.shortx.App;
import com.mh.shortx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.local.db.CacheDatabase;
import app.user.UserManager;
import cn.quavatro.core.component.photos.PhotosActivity;
import host.Backend;
import app.core.ObjectStore;
import app.platform.ClickGuard;

/** An article opened from a list: its page from the server, image taps, links, history and the way back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class EssayActivityTest {

    @Test
    public void theArticlePageLoadsItsImagesOpenTheViewerItsLinksRouteAndBackReturnsTheIndex() {
        App app = App.getInstance();
        ObjectStore.getByType(ClickGuard.class).lastTag = null; // no tap of another test counts
        String host = System.getProperty("host.server");
        Intent start = new Intent(app, EssayActivity.class).putExtra("id", 4L).putExtra("index", 3);
        EssayActivity essay = Robolectric.buildActivity(EssayActivity.class, start).setup().get();

        String url = host + "/app/view/posts.html?id=4&night=0";
        assertEquals(url, shadowOf(essay.webView).getLastLoadedUrl());
        assertEquals("loading", essay.statusLayout.status());
        // Robolectric's WebView loads nothing itself: the page's end is reported as the engine would.
        WebViewClient client = shadowOf(essay.webView).getWebViewClient();
        client.onPageFinished(essay.webView, url);
        assertEquals("", essay.statusLayout.status());

        // The page script's call for a tapped image, through the "native" bridge.
        essay.webView.jsBridge.run("openImage", host + "/img/teal.png", host + "/img/grey.png," + host + "/img/teal.png");
        Intent photos = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(host + "/img/teal.png", photos.getStringExtra("icon"));
        assertEquals(List.of(host + "/img/grey.png", host + "/img/teal.png"), photos.getStringArrayListExtra("icons"));

        // A link to another post in the article opens that post through the app's routes.
        assertTrue(client.shouldOverrideUrlLoading(essay.webView, host + "/posts/6"));
        assertEquals(6L, shadowOf(app).getNextStartedActivity().getLongExtra("id", 0));

        // 2.2 s after the page: the article goes into the history.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Backend.await(() -> CacheDatabase.getInstance().hasLookHistory(UserManager.getInstance().getUid(), 4));

        essay.findViewById(R.id.left).performClick();
        assertTrue(essay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(essay).getResultCode());
        assertEquals(3, shadowOf(essay).getResultIntent().getIntExtra("index", -1));
    }
}
