/*
 * Builds a message box with no cancel option. It checks that the cancel button and the view with
 * id line are hidden, and that a submit click reports true to the listener once and closes the
 * box.
 */
package com.mh.shortx.ui.dialog.messagebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.mh.shortx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    @Test
    public void aBoxWithoutCancelReportsSubmitAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The final false is what the assertions below tie to the missing cancel button.
        MessageBox box = MessageBox.createWithTitle(activity, "提示", "积分不足", false);
        List<Boolean> answers = new ArrayList<>();
        box.show((view, isSubmit) -> answers.add(isSubmit));

        assertEquals(View.GONE, box.cancelButton.getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.line).getVisibility());
        // The listener call and the closing are both checked right after the click, with no looper
        // idle, so they must happen during the click itself.
        box.findViewById(R.id.submit).performClick();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        assertFalse(box.isShowing());
    }
}
