/*
 * Drives export from the template editor opened on a poster cover. openEditor builds the editor
 * screen from a cover JSON and waits for the template to draw. A members-only template sends a
 * signed-out user to login with no quality dialog, while a free one goes through the quality
 * dialog to the export screen, whose share list passes the file on.
 */
package com.mh.shortx.module.drawing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.DrawingPagerActivityTest;
import com.mh.shortx.module.drawing.FragmentContainerActivity;
import com.mh.shortx.module.drawing.bean.PosterBean;
import com.mh.shortx.module.drawing.bean.PosterSource;
import com.mh.shortx.module.drawing.dialog.DrawingExportQualityDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.core.BundleBuilder;
import app.core.ObjectStore;
import app.platform.StorageDirs;
import host.Backend;

/** Export from the template editor: the quality dialog (4k and custom need a login), the export screen and its shares. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterExportFragmentTest {

    /**
     * index is a child index of the list, so it matches the adapter position only while the list
     * shows its items from the first one.
     */
    static void tapItem(RecyclerView list, int index) {
        View item = list.getChildAt(index);
        // A child's left and top are relative to the list, and the list is the view the tap is
        // sent to.
        DrawingPagerActivityTest.tapAt(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    /** The template editor as a cover of the poster tab opens it, with the template loaded. */
    static PosterFillterEditerFragment openEditor(String cover) {
        PosterBean poster = new Gson().fromJson(cover, PosterBean.class);
        // The source goes to the editor as a serializable "source" argument, hosted by the
        // container activity.
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(), PosterFillterEditerFragment.class,
                new BundleBuilder().putSerializable("source", PosterSource.source_by_poster(poster)).getBundle());
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        PosterFillterEditerFragment editor = (PosterFillterEditerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The template loads asynchronously, so this waits until the renderer holds layers.
        Backend.await(() -> !editor.drawingView.getRenderer().isEmpty());
        return editor;
    }

    @Test
    public void aMembersOnlyTemplateAsksForMembershipInsteadOfExporting() {
        // v true and f false make this a members-only template.
        PosterFillterEditerFragment editor = openEditor("{\"id\":102,\"r\":100,\"v\":true,\"f\":false,\"t\":\"tid\"}");
        DrawingPagerActivityTest.click(editor.requireView().findViewById(R.id.id_export));
        // Peeks so the started screen stays queued for the getNextStartedActivity call below.
        Backend.await(() -> shadowOf(editor.requireActivity()).peekNextStartedActivity() != null);
        assertNull(editor.getChildFragmentManager().findFragmentByTag(DrawingExportQualityDialogFragment.class.getName()));
        // Signed out: the login comes first, on the way to the member page.
        assertEquals("com.mh.shortx.ui.user.authorize.UserAuthorizeActivity",
                shadowOf(editor.requireActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qualityDialogThenExportScreenSharesTheFile() {
        // v false and f true make this a free template, so the quality dialog opens.
        PosterFillterEditerFragment editor = openEditor("{\"id\":101,\"r\":100,\"v\":false,\"f\":true,\"t\":\"tid\"}");
        FragmentContainerActivity activity = (FragmentContainerActivity) editor.requireActivity();

        DrawingPagerActivityTest.click(editor.requireView().findViewById(R.id.id_export));
        DrawingExportQualityDialogFragment quality = (DrawingExportQualityDialogFragment) editor.getChildFragmentManager()
                .findFragmentByTag(DrawingExportQualityDialogFragment.class.getName());
        View hd = quality.optionContainer.findViewWithTag("1080p"), uhd = quality.optionContainer.findViewWithTag("4k");
        // Signed out, 4k opens the login and the choice stays at 1080p.
        DrawingPagerActivityTest.click(uhd);
        assertEquals("com.mh.shortx.ui.user.authorize.UserAuthorizeActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hd.isSelected());
        assertFalse(uhd.isSelected());
        DrawingPagerActivityTest.click(quality.requireView().findViewById(R.id.submit));

        Intent[] next = new Intent[1];
        // Export finishes asynchronously. The container intent names the export fragment as cls
        // and carries the file path in its args bundle.
        Backend.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PosterExportFragment.class, next[0].getSerializableExtra("cls"));
        File poster = new File(next[0].getBundleExtra("args").getString("path"));
        assertTrue(poster.length() > 0);

        // The export screen: "more" hands the poster to the system chooser, WeChat first copies it to share/share.jpg.
        FragmentContainerActivity export = Robolectric.buildActivity(FragmentContainerActivity.class, next[0]).setup().get();
        PosterExportFragment page = (PosterExportFragment) export.getSupportFragmentManager().getFragments().get(0);
        RecyclerView shares = page.requireView().findViewById(R.id.recycler);
        // Five share targets; the taps below use positions 4 and 1.
        assertEquals(5, shares.getAdapter().getItemCount());
        tapItem(shares, 4);
        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose stream extra points at the poster.
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        tapItem(shares, 1);
        File shared = new File(ObjectStore.getByType(StorageDirs.class).getExternalFilesDir(export, "share"), "share.jpg");
        // Equal lengths show the copy holds the whole poster.
        assertEquals(poster.length(), shared.length());
    }
}
