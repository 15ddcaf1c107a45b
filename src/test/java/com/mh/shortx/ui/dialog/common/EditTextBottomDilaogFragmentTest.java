/*
 * Opens the bottom edit dialog over a bare FragmentActivity and checks that the old text is filled
 * in. It then submits new text and expects the callback to get it exactly once, and the dialog to
 * be gone from the fragment manager under its class-name tag.
 */
package com.mh.shortx.ui.dialog.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import com.mh.shortx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditTextBottomDilaogFragmentTest {

    @Test
    public void submitHandsTheTypedTextOverAndCloses() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup so it is in place when the activity's window and views are
        // created.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        List<String> texts = new ArrayList<>();
        EditTextBottomDilaogFragment dialog = new EditTextBottomDilaogFragment();
        dialog.showEditDialog(activity.getSupportFragmentManager(), "编辑文字", "旧的文字", "请输入", texts::add);
        // Showing commits the fragment asynchronously; idling the looper creates its view, so
        // editText exists for the check below.
        ShadowLooper.idleMainLooper();

        assertEquals("旧的文字", dialog.editText.getText().toString());
        dialog.editText.setText("新的文字");
        dialog.requireView().findViewById(R.id.submit).performClick();
        // Lets the dismissal's fragment transaction run before the manager is searched for the
        // tag.
        ShadowLooper.idleMainLooper();

        assertEquals(1, texts.size());
        assertEquals("新的文字", texts.get(0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EditTextBottomDilaogFragment"));
    }
}
