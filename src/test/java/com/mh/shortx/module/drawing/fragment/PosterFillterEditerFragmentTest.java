/*
 * Opens free template 101 in the editor and checks the text it loads with. It then replaces that
 * text through the bottom menu and its text dialog, and waits for the reloaded template to show
 * the new text.
 */
package com.mh.shortx.module.drawing.fragment;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.DrawingPagerActivityTest;
import com.mh.shortx.ui.dialog.common.EditTextBottomDilaogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Backend;

/** The template editor, as a cover of the poster tab opens it: the template from the server, 换文案 replaces its text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp-xhdpi")
public class PosterFillterEditerFragmentTest {

    @Test
    public void replacingTheTextReloadsTheTemplateWithIt() {
        PosterFillterEditerFragment editor = PosterExportFragmentTest.openEditor("{\"id\":101,\"r\":100,\"v\":false,\"f\":true,\"t\":\"tid\"}");
        assertEquals("早安，新的一天。", DrawingPagerActivityTest.textLayer(editor.drawingView.getRenderer()).getLayerData().getVal());

        // The bottom menu: 模版, 换配图, 换文案.
        RecyclerView menu = editor.recyclerView;
        // Taps the third menu entry. y is only half the child's height, treating the child as
        // starting at the list's top edge.
        DrawingPagerActivityTest.tapAt(menu, menu.getChildAt(2).getLeft() + menu.getChildAt(2).getWidth() / 2f, menu.getChildAt(2).getHeight() / 2f);
        EditTextBottomDilaogFragment edit = (EditTextBottomDilaogFragment) editor.getChildFragmentManager().findFragmentByTag("EditTextBottomDilaogFragment");
        edit.editText.setText("新的文案");
        DrawingPagerActivityTest.click(edit.requireView().findViewById(R.id.submit));

        // The reload is asynchronous, so the new text is awaited rather than asserted at once.
        Backend.await(() -> "新的文案".equals(DrawingPagerActivityTest.textLayer(editor.drawingView.getRenderer()).getLayerData().getVal()));
    }
}
