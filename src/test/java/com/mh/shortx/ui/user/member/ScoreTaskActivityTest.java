/*
 * Exercises ScoreTaskActivity against the local server. Logged out, opening it yields a re-login
 * toast. Logged in, the score reads 5 after login and 10 after the share task. Exchanging a
 * 50-point good then opens a MessageBox whose submit button returns the pager to the task page,
 * with the score unchanged. page finds a ScoreDataViewFragment by the key of the DataViewBean in
 * its arguments, and items reads the adapter's data group. tapAt sends real touch events, so both
 * the list's handlers and the button's get the tap.
 */
package com.mh.shortx.ui.user.member;

import com.mh.shortx.ui.main.fragment.UserFragmentTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.score.ScoreGoodsBean;
import com.mh.shortx.module.bean.score.ScoreTaskBean;
import com.mh.shortx.ui.dialog.messagebox.MessageBox;
import com.mh.shortx.ui.dialog.share.ShareMediaDialogFragment;
import com.mh.shortx.ui.user.member.fragment.ScoreDataViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.user.UserManager;
import host.Backend;

/** Score tasks and goods against the server: the login and share tasks' points, "not enough points", back to the tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ScoreTaskActivityTest {

    /** A finger on the view: the list finds the item and the button under it. */
    static void tapAt(View target) {
        UserFragmentTest.pastClickGuard();
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The centre of the view in window coordinates: for example, a 100x40 button at (20, 300)
        // is touched at (70, 320).
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up are dispatched from the root view, so the gesture goes through the
        // RecyclerView's touch handling down to the button. The up event is stamped 50 ms after
        // the down.
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click callbacks posted by the up event.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when no fragment with that key exists yet, so call it only after the pager has
     * created that page.
     */
    static ScoreDataViewFragment page(ScoreTaskActivity activity, String key) {
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScoreDataViewFragment && key.equals(((cn.quavatro.core.bean.view.DataViewBean) ((ScoreDataViewFragment) f).requireArguments().getSerializable("data")).getKey())) {
                return (ScoreDataViewFragment) f;
            }
        }
        return null;
    }

    /**
     * Reads the live list of the adapter's data group, so size checks see the rows as they arrive.
     */
    static List<?> items(ScoreDataViewFragment page) {
        return page.getDataPresenter().getAdapter().getOrCreateGroup("data");
    }

    @After
    public void logout() {
        // other tests start logged out
        UserManager.getInstance().logout();
    }

    @Test
    public void loggedOutTheTasksShowTheLoginNotice() {
        // The score count answers "log in again" on an io thread.
        Robolectric.buildActivity(ScoreTaskActivity.class).setup();
        // showedToast matches any toast shown so far, not only the latest, so later toasts do not
        // break the check.
        Backend.await(() -> ShadowToast.showedToast("请重新登陆后操作!"));
    }

    @Test
    public void loginAndShareTasksCountAndAnExchangeWithoutEnoughPointsLeadsToTheTasks() {
        App.getInstance().getCoreInitializer().grantAgreement(App.getInstance());
        Map<String, String> data = new HashMap<>();
        data.put("type", "weixin");
        data.put("code", "h8-score-" + System.nanoTime());
        UserManager.getInstance().login(data, null);
        Backend.await(() -> UserManager.getInstance().isLoggedIn());

        ScoreTaskActivity activity = Robolectric.buildActivity(ScoreTaskActivity.class).setup().get();
        // The login itself did the login task (5 points).
        Backend.await(() -> "5".equals(activity.scoreText.getText().toString()));
        ScoreDataViewFragment tasks = page(activity, "score_task");
        // Three task rows are expected. Row 0 already shows the done label because logging in
        // completed that task.
        Backend.await(() -> items(tasks).size() == 3);
        RecyclerView taskList = (RecyclerView) tasks.getDataPresenter().getContentView();
        assertTrue(items(tasks).get(0) instanceof ScoreTaskBean);
        // Child 0 of the RecyclerView is the first row laid out, which is adapter position 0 only
        // while the list is not scrolled.
        assertEquals("已完成", ((android.widget.TextView) taskList.getChildAt(0).findViewById(R.id.btn)).getText().toString());

        // The share task: QQ (stand-in) answers shared and the server counts 5 more points.
        tapAt(taskList.getChildAt(1).findViewById(R.id.btn));
        // The share dialog is added to the tasks fragment's child manager, under its simple class
        // name, not to the activity's manager.
        ShareMediaDialogFragment share = (ShareMediaDialogFragment) tasks.getChildFragmentManager()
                .findFragmentByTag(ShareMediaDialogFragment.class.getSimpleName());
        // The score then goes from 5 to 10 once the server has counted the share.
        share.requireView().findViewWithTag("share_qq").performClick();
        Backend.await(() -> "10".equals(activity.scoreText.getText().toString()));

        // a swipe to the goods (a smooth scroll would need frames drawn)
        activity.pager.setCurrentItem(1, false);
        // Idling lets the pager create the goods page so that page can find it.
        ShadowLooper.idleMainLooper();
        ScoreDataViewFragment goods = page(activity, "score_convert");
        // Two goods are expected, and row 0 is the one that costs 50 points.
        Backend.await(() -> items(goods).size() == 2);
        assertTrue(items(goods).get(0) instanceof ScoreGoodsBean);
        RecyclerView goodsList = (RecyclerView) goods.getDataPresenter().getContentView();
        // 50 points asked, 10 held.
        tapAt(goodsList.getChildAt(0).findViewById(R.id.btn));
        // Polls until the latest dialog is a MessageBox that is showing, since it only appears
        // after the server's answer.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof MessageBox && ShadowDialog.getLatestDialog().isShowing());
        MessageBox box = (MessageBox) ShadowDialog.getLatestDialog();
        assertEquals("积分不足，完成任务获取更多积分?", box.messageView.getText().toString());
        box.submitButton.performClick();
        // Advances the main looper by one second so delayed work started by submit runs before the
        // pager and dialog are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, activity.pager.getCurrentItem());
        assertFalse(box.isShowing());
        // The refused exchange spends nothing, so the score stays at 10.
        assertEquals("10", activity.scoreText.getText().toString());
    }
}
