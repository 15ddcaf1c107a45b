/*
 * Exercises the pickers that choose a subject or topic and hand it back as an activity result. An
 * admin logs in and opens the manager page, whose second entry starts SubjectSelectActivity for a
 * result. Searching and tapping a row finishes the picker with the chosen bean in the "data"
 * extra, and the manager turns that result into a SubjectActivity launch. A search with no match
 * offers a create row whose dialog posts a new subject. In TopicSelectActivity the create row
 * leaves the picker open. The static helpers indexOf and searchAndTap drive the list through
 * Backend.await and are shared steps.
 */
package com.mh.shortx.ui.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.subject.SubjectCreateItemBean;
import com.mh.shortx.module.bean.subject.SubjectItemBean;
import com.mh.shortx.module.bean.topic.TopicCreateItemBean;
import com.mh.shortx.module.bean.topic.TopicItemBean;
import com.mh.shortx.ui.common.CommonActivity;
import com.mh.shortx.ui.setting.page.ManagerPageFragment;
import com.mh.shortx.ui.subject.dialog.SubjectCreateDialogFragment;
import com.mh.shortx.ui.template.base.FeedTapRoutingTest;
import com.mh.shortx.ui.topic.TopicSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Predicate;

import app.list.RecyclerDataView;
import app.user.UserManager;
import cn.quavatro.dataview.ItemDataViewActivity;
import host.Backend;
import navigation.PageRouter;

/** The admin's subject entry and the subject and topic pickers: search, pick or create, and the choice comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SubjectSelectActivityTest {

    /**
     * Login state lives in the UserManager singleton and outlasts the test, so it is dropped after
     * each run.
     */
    @After
    public void logout() {
        UserManager.getInstance().logout();
    }

    /**
     * Scans the list's current items in order and returns the first position whose item passes the
     * predicate, or -1 when none does, including on an empty list.
     */
    static int indexOf(RecyclerDataView list, Predicate<Object> row) {
        for (int i = 0; i < list.getItemCount(); i++) {
            if (row.test(list.getItem(i))) return i;
        }
        return -1;
    }

    /** Types the query and taps the first row that passes the test; returns that row's item. */
    static Object searchAndTap(ItemDataViewActivity picker, android.widget.EditText search, String query, Predicate<Object> row) {
        RecyclerDataView list = picker.getDataPresenter();
        search.setText(query);
        // Setting the text starts a search. The wait ends when loading has stopped and a matching
        // row is present, so a row-less or still-loading list keeps it polling.
        Backend.await(() -> !list.getDataSource().isLoading() && indexOf(list, row) >= 0);
        int at = indexOf(list, row);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // matching row is expected within the visible part of the list.
        RecyclerView.ViewHolder holder = list.getRecyclerView().findViewHolderForAdapterPosition(at);
        FeedTapRoutingTest.tap(picker, holder.itemView);
        // The item at the tapped position is returned so the caller can compare it with what the
        // picker sent back.
        return list.getItem(at);
    }

    @Test
    public void subjectsAndTopicsArePickedOrCreatedAndReturned() {
        UserManager.getInstance().loginWithPassword("admin", "admin", null);
        // Login completes asynchronously; waiting for this permission ensures the admin's rights
        // are loaded before the manager page opens.
        Backend.await(() -> UserManager.getInstance().hasPermission("app:posts:post"));

        // 我的 -> 管理 -> 专题内容
        PageRouter.openPage(RuntimeEnvironment.getApplication(), ManagerPageFragment.class.getSimpleName(), null);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommonActivity manager = Robolectric.buildActivity(CommonActivity.class, page).setup().get();
        Fragment menu = manager.getSupportFragmentManager().getFragments().get(0);
        RecyclerView entries = (RecyclerView) menu.requireView();
        // The manager menu is a bare RecyclerView with two entries; the test taps the one at index
        // 1, which starts the picker for a result.
        assertEquals(2, entries.getAdapter().getItemCount());
        FeedTapRoutingTest.tap(manager, entries.getChildAt(1));
        // The request intent is kept so it can be passed to receiveResult later, matching the
        // result to this request.
        Intent pickIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        SubjectSelectActivity picker = Robolectric.buildActivity(SubjectSelectActivity.class, pickIntent).setup().get();
        Object picked = searchAndTap(picker, picker.searchEdit, "治愈", o -> o instanceof SubjectItemBean);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        SubjectItemBean subject = (SubjectItemBean) shadowOf(picker).getResultIntent().getSerializableExtra("data");
        assertEquals("治愈系句子", subject.getName());
        assertEquals(((SubjectItemBean) picked).getId(), subject.getId());
        // Handing the picker's result back to the manager is what makes it start SubjectActivity
        // for the chosen subject.
        shadowOf(manager).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent open = shadowOf(manager).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), open.getComponent().getClassName());
        SubjectActivity posts = Robolectric.buildActivity(SubjectActivity.class, open).setup().get();
        Backend.await(() -> posts.getDataPresenter().getItemCount() > 0);

        // A name that no subject has yet offers to create one.
        SubjectSelectActivity creator = Robolectric.buildActivity(SubjectSelectActivity.class).setup().get();
        // The modulo keeps the numeric suffix to at most five digits while still making a name no
        // subject has, so the create row appears.
        String name = "新专题" + System.nanoTime() % 100000;
        searchAndTap(creator, creator.searchEdit, name, o -> o instanceof SubjectCreateItemBean);
        SubjectCreateDialogFragment create = (SubjectCreateDialogFragment) creator.getSupportFragmentManager()
                .findFragmentByTag(SubjectCreateDialogFragment.class.getSimpleName());
        assertEquals(name, create.nameText.getText().toString());
        create.editText.setText("测试专题的介绍");
        // The dialog's submit is clicked directly rather than through tap, so the click-guard wait
        // is taken here separately.
        FeedTapRoutingTest.pastClickGuard();
        create.requireView().findViewById(R.id.submit).performClick(); // the sheet is a window of its own
        Backend.await(creator::isFinishing);
        SubjectItemBean made = (SubjectItemBean) shadowOf(creator).getResultIntent().getSerializableExtra("data");
        assertEquals(name, made.getName());
        // A positive id shows the subject was stored by the server and not just echoed back from
        // the dialog.
        assertTrue(made.getId() > 0);

        // Topics are picked the same way; the client may not create one.
        TopicSelectActivity topics = Robolectric.buildActivity(TopicSelectActivity.class).setup().get();
        searchAndTap(topics, topics.searchEdit, "新栏目", o -> o instanceof TopicCreateItemBean);
        // Tapping the topic create row leaves the picker open.
        assertFalse(topics.isFinishing());
        searchAndTap(topics, topics.searchEdit, "晚安", o -> o instanceof TopicItemBean);
        assertTrue(topics.isFinishing());
        // The chosen topic comes back in the same "data" extra the subject picker uses.
        assertEquals(2, ((TopicItemBean) shadowOf(topics).getResultIntent().getSerializableExtra("data")).getId());
    }
}
