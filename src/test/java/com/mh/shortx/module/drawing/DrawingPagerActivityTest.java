package com.mh.shortx.module.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.adapter.PosterCardAdapter;
import com.mh.shortx.module.drawing.dialog.DrawingExportQualityDialogFragment;
import com.mh.shortx.module.drawing.fragment.PosterExportFragment;
import com.mh.shortx.module.drawing.holder.DrawingPagerHolderView;
import com.mh.shortx.ui.dialog.common.EditTextBottomDilaogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.layers.LayeredPage;
import app.render.ImageLayer;
import app.render.TextElement;
import cn.quavatro.drawing.DrawingExtendView;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import host.Backend;

/** The card editor as a feed item's poster button opens it: cards, a text edit and the export. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingPagerActivityTest {

    /** A finger down and up on the view, at a point of its own. */
    public static void tapAt(View v, float x, float y) {
        pastClickGuard();
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The app's click guard drops taps within 300 ms of wall-clock time; the looper's clock moves on too. */
    public static void pastClickGuard() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void click(View v) {
        pastClickGuard();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first text layer of a page. */
    public static TextElement textLayer(LayeredPage page) {
        for (Object layer : page.getLayers()) {
            if (layer instanceof TextElement) return (TextElement) layer;
        }
        return null;
    }

    /** Taps the middle of a layer (in page units) on the view that draws the page. */
    public static void tapLayer(DrawingExtendView view, float x, float y) {
        float scale = view.getRenderer().getScale();
        tapAt(view, view.getPaddingLeft() + view.getOffsetX() + x * scale, view.getPaddingTop() + view.getOffsetY() + y * scale);
    }

    /** Dark pixels (text) in the band of the template's text layer. */
    public static int darkPixelsInTextBand(Bitmap image) {
        int dark = 0;
        float k = image.getWidth() / 1080f;
        for (int y = (int) (420 * k); y < (int) (660 * k); y += 2) {
            for (int x = (int) (90 * k); x < (int) (990 * k); x += 2) {
                int c = image.getPixel(x, y);
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 200) dark++;
            }
        }
        return dark;
    }

    @Test
    public void feedTextFillsTheCardsAndAnEditedCardExportsToAFile() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feed.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawingPagerActivity.class)
                .putExtra("text", ".").putExtra("image", image.toURI().toString());
        DrawingPagerActivity activity = Robolectric.buildActivity(DrawingPagerActivity.class, intent).setup().get();
        DrawingPagerHolderView<?> pager = (DrawingPagerHolderView<?>) activity.presenter;
        // The default source: bucket 6 of the poster data pack, two templates.
        Backend.await(() -> pager.getCurrentViewHolder() != null && pager.getCurrentViewHolder().getData() != null);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals("热门日签", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        PosterCardAdapter.ViewHolder card = pager.getCurrentViewHolder();
        DrawingExtendView drawing = card.getDrawingView();
        TextElement text = textLayer(drawing.getRenderer());
        assertEquals(".", text.getLayerData().getVal());
        // ... and the feed's image the template's image layer.
        int images = 0;
        for (Object layer : drawing.getRenderer().getLayers()) {
            if (layer instanceof ImageLayer && image.toURI().toString().equals(((ImageLayer<?>) layer).getLayerData().getUri())) images++;
        }
        assertEquals(1, images);

        // A tap on the text layer offers its menu; 修改内容 opens the text dialog. (Measured again: the page's scale.)
        drawing.measure(View.MeasureSpec.makeMeasureSpec(drawing.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(drawing.getHeight(), View.MeasureSpec.EXACTLY));
        tapLayer(drawing, 540, 540);
        FragmentManager fm = activity.getSupportFragmentManager();
        ItemMenuDialogFragment menu = (ItemMenuDialogFragment) fm.findFragmentByTag(ItemMenuDialogFragment.class.getName());
        click(menu.contentLayout.findViewWithTag("text_change"));
        EditTextBottomDilaogFragment edit = (EditTextBottomDilaogFragment) fm.findFragmentByTag("EditTextBottomDilaogFragment");
        edit.editText.setText("MMMMMMMM");
        click(edit.requireView().findViewById(R.id.submit));
        assertEquals("MMMMMMMM", text.getLayerData().getVal());

        // Download: the quality dialog (1080p for a free template), then the export screen with the file.
        click(activity.findViewById(R.id.id_btn_download));
        DialogFragment quality = (DialogFragment) fm.findFragmentByTag(DrawingExportQualityDialogFragment.class.getName());
        click(quality.requireView().findViewById(R.id.submit));
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PosterExportFragment.class, next[0].getSerializableExtra("cls"));
        File file = new File(next[0].getBundleExtra("args").getString("path"));
        Bitmap exported = BitmapFactory.decodeFile(file.getPath());
        assertEquals(1080, exported.getWidth());
        // The edited text shows in the file: ink across the text band (the feed's "." leaves it nearly bare).
        assertTrue(darkPixelsInTextBand(exported) > 400);
    }
}
