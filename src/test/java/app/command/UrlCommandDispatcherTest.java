/*
 * Tests UrlCommandDispatcher. It decodes a command link whose "e" parameter is a Base64 JSON array
 * of {c, p, d} items and offers each item to the registered handlers, newest first, until one
 * returns true. Links that are not commands are offered to each handler's handleLocal in the same
 * order. TestApp registers two recording handlers, and tearDown resets the dispatcher singleton
 * and the log so each test starts fresh. The last test runs under the real App to cover its toast,
 * update, logout, app-link and web handling.
 */
package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.mh.shortx.App;
import com.mh.shortx.ui.essay.EssayActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.imageloader.ImageLoader;
import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.component.web.ui.CustomWebActivity;
import host.Backend;
import network.ApiClient;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = UrlCommandDispatcherTest.TestApp.class)
public class UrlCommandDispatcherTest {

    /**
     * Log of every handler call, in call order. It is static because TestApp builds the handlers,
     * not the test, and tearDown clears it after each test.
     */
    static final List<String> calls = new ArrayList<>();

    /** Registered first (older): takes every command named "both". */
    public static class OlderCommand extends UrlCommandDispatcher.UrlCommand {
        @Override
        public boolean handle(Context context, Object source, String command, String path, String data) {
            // Also records path and data, so the test can check that an item's "p" and "d" reach
            // the handler unchanged.
            calls.add("older:" + command + ":" + path + ":" + data);
            return "both".equals(command);
        }

        @Override
        public boolean handleLocal(Context context, Object source, String command, boolean shouldLoading) {
            calls.add("older-local:" + command);
            return command.startsWith("app://");
        }
    }

    /** Registered last (newest): takes "both" and "newer". */
    public static class NewerCommand extends UrlCommandDispatcher.UrlCommand {
        @Override
        public boolean handle(Context context, Object source, String command, String path, String data) {
            calls.add("newer:" + command);
            // Because the newest handler is asked first, claiming "both" here keeps OlderCommand
            // from ever seeing it.
            return "both".equals(command) || "newer".equals(command);
        }

        @Override
        public boolean handleLocal(Context context, Object source, String command, boolean shouldLoading) {
            calls.add("newer-local:" + command);
            // Never claims a plain link, so every link falls through to OlderCommand.
            return false;
        }
    }

    /**
     * Minimal application for the first four tests: the lifecycle hooks do nothing, the storage
     * and client config are null, and only registerActions has content.
     */
    public static class TestApp extends BaseApplication {
        @Override
        public void onCreate() {
            // Only what the dispatcher needs; the core start (analytics SDK) is left out.
            BaseApplication.instance = this;
        }

        @Override
        public ImageLoader createStorage() {
            return null;
        }

        @Override
        public ApiClient.ClientConfig createConfig() {
            return null;
        }

        @Override
        public void registerActions(List<UrlCommandDispatcher.UrlCommand> actions) {
            // The dispatcher asks handlers in the reverse of the order they are added here, so
            // NewerCommand is asked first.
            actions.add(new OlderCommand());
            actions.add(new NewerCommand());
        }

        @Override
        public void onPreInit(@NonNull Context context) {
        }

        @Override
        public void onUmengReady(@NonNull Context context) {
        }

        @Override
        public void onCoreInit(@NonNull Context context, int level) {
        }

        @Override
        public void onSdkReady(@NonNull Context context) {
        }

        @Override
        public void onAgreed(@NonNull Context context) {
        }
    }

    static String cmd(String json) {
        // Encodes the JSON's bytes as Base64 without line breaks and puts the result in the "e"
        // parameter. For example, "[]" becomes "W10=".
        return "https://h.example/url/cmd?e=" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    @After
    public void tearDown() {
        // Dropping the singleton makes the next test's getInstance build a new dispatcher under
        // that test's application.
        UrlCommandDispatcher.reset();
        calls.clear();
    }

    @Test
    public void eachCommandGoesToTheNewestHandlerThatTakesIt() {
        Context context = RuntimeEnvironment.getApplication();
        boolean done = UrlCommandDispatcher.getInstance().dispatch(context, null,
                cmd("[{\"c\":\"both\",\"p\":\"p1\",\"d\":\"d1\"},{\"p\":\"no command\"},{\"c\":\"older\",\"p\":\"p2\",\"d\":\"d2\"}]"));

        // The log shows only the two registered handlers. The common handler records nothing here.
        assertTrue(done);
        // "both": the newest takes it, the older one is not asked; the item without "c" is skipped;
        // "older": nobody takes it, the common handler last.
        assertEquals(List.of("newer:both", "newer:older", "older:older:p2:d2"), calls);
    }

    @Test
    public void aCommandNoHandlerTakesFails() {
        // A single item that no handler takes makes dispatch return false.
        assertFalse(UrlCommandDispatcher.getInstance().dispatch(RuntimeEnvironment.getApplication(), null,
                cmd("[{\"c\":\"unknown\"}]")));
        // A payload that is not Base64 JSON also makes dispatch return false rather than throw.
        assertFalse(UrlCommandDispatcher.getInstance().dispatch(RuntimeEnvironment.getApplication(), null,
                "https://h.example/url/cmd?e=not-json"));
    }

    @Test
    public void copyCommandOfTheCommonHandlerPutsTheDataOnTheClipboard() {
        Context context = RuntimeEnvironment.getApplication();
        // The path form is completed to a full link before parsing.
        String path = "/url/cmd?e=" + Base64.encodeToString("[{\"c\":\"COPY\",\"d\":\"hello\"}]".getBytes(), Base64.NO_WRAP);

        // COPY is declined by both test handlers, so it reaches the common handler.
        assertTrue(UrlCommandDispatcher.getInstance().dispatch(context, null, path));

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip to check that the "d" value was copied as text.
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void otherLinksAreOfferedToTheHandlersNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(UrlCommandDispatcher.getInstance().dispatch(context, null, "app://page/1"));
        assertEquals(List.of("newer-local:app://page/1", "older-local:app://page/1"), calls);

        calls.clear();
        // Not taken and not http: nothing opens it.
        assertFalse(UrlCommandDispatcher.getInstance().dispatch(context, null, "other:thing"));
        // Both handlers were still asked once each before dispatch gave up.
        assertEquals(2, calls.size());
    }

    @Test
    @Config(application = App.class)
    public void theAppsHandlersRunCommandsThenItsLinksThenTheWeb() {
        // A real FragmentActivity is used so that started intents and toasts can be read back
        // through Robolectric shadows.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UrlCommandDispatcher dispatcher = UrlCommandDispatcher.getInstance();
        // A toast, the update check (against the server; the installed version is its newest) and the
        // account's logout command.
        assertTrue(dispatcher.dispatch(activity, null, cmd("[{\"c\":\"toast\",\"d\":\"你好\"},{\"c\":\"check_update\"},{\"c\":\"logout\"}]")));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // The update check answers asynchronously, so the test polls for its toast with
        // Backend.await instead of reading it at once.
        Backend.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // An app link: the post's page.
        assertTrue(dispatcher.dispatch(activity, null, "/posts/4"));
        Intent essay = shadowOf(activity).getNextStartedActivity();
        assertEquals(EssayActivity.class.getName(), essay.getComponent().getClassName());
        // The number in "/posts/4" arrives as the long extra "id".
        assertEquals(4L, essay.getLongExtra("id", 0));

        // Any other web link: the in-app browser.
        String page = System.getProperty("host.server") + "/app/view/help.html";
        assertTrue(dispatcher.dispatch(activity, null, page));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), web.getComponent().getClassName());
        // The page's full address travels as the intent's data.
        assertEquals(page, web.getDataString());
    }
}
