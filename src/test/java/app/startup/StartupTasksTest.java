/*
 * Runs the main screen against the backend and checks the work it starts in the background. On
 * start it caches the daily cards, syncs the config versions and asks for a review once there have
 * been enough starts. After a login it pulls the account's favours and uploads those saved as a
 * visitor. Each test grants the agreement through the core initializer, then polls with
 * Backend.await until the expected preferences and dialogs appear before asserting. State lives in
 * the app_task_info and config_param preferences, the config manager cache and the shared cache
 * database, so the tests log out or clear the token at the end.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mh.shortx.App;
import com.mh.shortx.module.bean.feeds.FeedsDailyBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;
import com.mh.shortx.module.bean.user.UserFavorBean;
import com.mh.shortx.ui.common.CommonActivity;
import com.mh.shortx.ui.main.MainViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiService;
import app.core.ConfigManager;
import app.local.db.CacheDatabase;
import app.user.UserManager;
import cn.quavatro.core.bean.user.UserToken;
import config.ConfigLoader;
import host.Backend;
import network.ApiClient;

/** The tasks that the main screen starts: on its start, and when a user logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StartupTasksTest {

    /**
     * Returns the most recent dialog only when it is a showing AlertDialog whose message contains
     * text; otherwise it returns null, so await can poll until that dialog appears.
     */
    static AlertDialog latestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null && message.getText().toString().contains(text) ? (AlertDialog) dialog : null;
    }

    @Test
    public void theMainScreenCachesTheDailyCardsSyncsTheConfigsAndAsksOnceForAReview() throws Exception {
        App app = App.getInstance();
        app.getCoreInitializer().grantAgreement(app);
        SharedPreferences tasks = app.getSharedPreferences("app_task_info", Context.MODE_PRIVATE);
        SharedPreferences versions = app.getSharedPreferences("config_param", Context.MODE_PRIVATE);
        tasks.edit().putLong("reputation_count", 10L).commit(); // ten earlier starts
        // Robolectric's setup takes the activity through create, start and resume, which starts
        // the tasks under test.
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        // Waits for three signs that the tasks ran: a recorded daily check time, a stored params
        // version and the review dialog.
        Backend.await(() -> tasks.getLong("daily_check_at", 0) > 0 && versions.contains("params_ver")
                && latestDialog("好评") != null);

        // Fetches the same feed directly, so the cached copy can be compared item for item with
        // what the server returns.
        List<FeedsDailyBean> server = ApiClient.createService(ApiService.class).getDailyFeeds().blockingFirst().getData();
        ArrayList<FeedsDailyBean> cached = ConfigManager.getInstance().getCached("recommend_daily");
        assertEquals(server.size(), cached.size());
        assertEquals(server.get(0).getTitle(), cached.get(0).getTitle());
        // The server's "params" config is newer than none: fetched, kept and read in place of the default.
        assertEquals("2", versions.getString("params_ver", null));
        assertEquals(600L, ConfigLoader.getParamsConfig().get("splash_space", 800L));

        // Pressing the negative button must start CommonActivity and write -1 into the start
        // counter, as the two checks below confirm.
        latestDialog("好评").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted before the started activity is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(CommonActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1L, tasks.getLong("reputation_count", 0));
    }

    @Test
    public void aLoginUploadsTheVisitorFavorsAndPullsTheAccountsFavors() throws Exception {
        App app = App.getInstance();
        app.getCoreInitializer().grantAgreement(app);
        ApiService api = ApiClient.createService(ApiService.class);
        // On an earlier install this account favoured post 22.
        Map<String, String> qq = new HashMap<>();
        UserToken earlier = loginAndFavorPost22(api, qq, "startup-");
        // Clearing the token makes the app start as a visitor while the account's favour of post
        // 22 stays on the server.
        UserManager.getInstance().persistToken(null);

        // Here, as a visitor, the user favoured post 21; then logs in.
        Robolectric.buildActivity(MainViewActivity.class).setup();
        FeedsSaidBean visitorFavor = new FeedsSaidBean();
        visitorFavor.setId(21);
        // Post 21 exists only in the local visitor table at this point.
        CacheDatabase.getInstance().addVisitorFavor(visitorFavor);
        // The same login fields filled by the helper log the same account in again.
        UserManager.getInstance().login(qq, null);
        SharedPreferences tasks = app.getSharedPreferences("app_task_info", Context.MODE_PRIVATE);
        // Once the user info flag is set and the sync dialog shows, post 22 must already be in the
        // local favours under the account's uid.
        Backend.await(() -> tasks.getBoolean("async_user_info", false) && latestDialog("同步") != null);
        FeedsSaidBean pulled = new FeedsSaidBean();
        pulled.setId(22);
        assertTrue(CacheDatabase.getInstance().hasFavor(earlier.getUid(), pulled));

        // Confirming the dialog uploads the visitor favours; the await then waits for the success
        // toast, after which the visitor table must be empty.
        latestDialog("同步").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Backend.await(() -> "收藏同步成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, CacheDatabase.getInstance().listVisitorFavors(3, 0).size());
        List<Long> onServer = new ArrayList<>();
        // The server's favour list must now include post 21, uploaded from the visitor table.
        for (UserFavorBean favor : api.getAsyncFavors("").execute().body().getData()) onServer.add(favor.getCid());
        assertTrue(onServer.contains(21L));
        // Logging out leaves the next test starting as a visitor.
        UserManager.getInstance().logout();
    }

    @Test
    public void aFavorPullThatFailsWhileSavingItsRowsFetchesThemAgainNextTime() throws Exception {
        App app = App.getInstance();
        app.getCoreInitializer().grantAgreement(app);
        ApiService api = ApiClient.createService(ApiService.class);
        UserToken user = loginAndFavorPost22(api, new HashMap<>(), "favor-pull-");
        ConfigManager.getInstance().saveWithExpiry("user_favor_async_base", "", 0L);
        FeedsSaidBean favored = new FeedsSaidBean();
        favored.setId(22);

        // The first run fails while it saves the page's rows, e.g. the disk is full.
        CacheDatabase database = CacheDatabase.getInstance();
        // Swaps in a database whose saveUserFavor always throws, so the first pull fails while
        // saving the page's rows.
        CacheDatabase.instance = new CacheDatabase(app, "failing.db", CacheDatabase.DB_VERSION) {
            @Override
            public boolean saveUserFavor(long uid, UserFavorBean ufb) {
                throw new IllegalStateException("disk full");
            }
        };
        // The failed pull returns false; after the real database is restored, a second pull
        // returns true and stores post 22, so the failure did not mark the rows as fetched.
        assertFalse(new UserFavorSync.UserFavorFetcher().apply("check"));
        CacheDatabase.instance = database;
        assertTrue(new UserFavorSync.UserFavorFetcher().apply("check"));
        assertTrue(CacheDatabase.getInstance().hasFavor(user.getUid(), favored));
        UserManager.getInstance().persistToken(null);
    }

    /** Logs in a new QQ account (its login fields go into qq) and has it favour post 22 on the server. */
    private static UserToken loginAndFavorPost22(ApiService api, Map<String, String> qq, String openidPrefix) {
        qq.put("type", "qq");
        // The nanoTime suffix makes the openid new on each call, so every run creates a fresh
        // account.
        qq.put("openid", openidPrefix + System.nanoTime());
        UserToken user = api.login(new org.json.JSONObject(qq).toString(), "b", "m", "wifi").blockingFirst().getData();
        UserManager.getInstance().persistToken(user);
        api.operatePost(22, "favor", "0").blockingFirst();
        return user;
    }
}
