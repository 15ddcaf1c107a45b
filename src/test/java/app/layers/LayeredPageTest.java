/*
 * Checks that a page loaded from a template draws each kind of layer into a bitmap, and that edits
 * to a text layer and an image layer reach both the rendered pixels and the model written back.
 * Each test starts from a fresh page built by loadPage, which initialises the application context
 * before the loader runs. Pixel checks sample fixed points of a 200-pixel render. countDark counts
 * pixels whose red channel is below 100, which tells drawn text or QR modules apart from the
 * background.
 */
package app.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.mh.shortx.module.drawing.bean.PosterSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.AppContext;
import app.layer.ImageLayer;
import app.layer.TextStyle;
import app.poster.DrawingDataLoader;
import app.render.LayerBase;
import app.render.TextElement;
import app.style.CropRect;
import design.model.DesignDocument;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayeredPageTest {

    /**
     * Rebuilt before each test by setUp, so the text and image edits made in one test never carry
     * into another.
     */
    LayeredPage page;

    /** Loads the stand-in server's template 103 (shape, text, QR and image layers, a group with an SVG icon) as the poster screens do. */
    public static LayeredPage loadPage() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DesignDocument doc = new DrawingDataLoader().apply(new PosterSource("tid", 103)).getData();
        LayeredPage page = new LayeredPage();
        page.load(doc);
        return page;
    }

    @Before
    public void setUp() throws Exception {
        page = loadPage();
    }

    @Test
    public void drawsBackgroundShapeTextQrImageAndGroupedSvgLayers() {
        // Five top-level layers: shape, text, QR, image and the group; the group counts once even
        // though it holds the SVG icon, and the background is not counted.
        assertEquals(5, page.getLayerCount());
        Bitmap bitmap = page.renderBitmap(Bitmap.Config.ARGB_8888, 200, null);
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertEquals(Color.parseColor("#64b5f6"), bitmap.getPixel(175, 75));
        assertEquals(Color.GREEN, bitmap.getPixel(20, 20));
        assertEquals(Color.WHITE, bitmap.getPixel(195, 5));
        // Text and QR areas are checked by counting dark pixels, not by exact colours; the
        // thresholds of 20 and 100 only require that something dark was drawn there.
        assertTrue("text drawn", countDark(bitmap, 100, 0, 200, 50) > 20);
        assertTrue("qr drawn", countDark(bitmap, 100, 50, 150, 100) > 100);
    }

    @Test
    public void takesATextAndAnImageChange() throws Exception {
        // Index 1 is the text layer and index 3 the image layer, the same order in which the
        // loaded template lists them.
        TextElement text = (TextElement) page.getLayers().get(1);
        text.setVal("New");
        // The cast below names the render-side ImageLayer because the imported ImageLayer is the
        // model class read back from toModel.
        LayerBase image = page.getLayers().get(3);
        ((app.render.ImageLayer) image).setImageWithCrop(System.getProperty("host.server") + "/img/green.png", new CropRect(0, 0, 1, 1));

        Bitmap bitmap = page.renderBitmap(Bitmap.Config.ARGB_8888, 200, null);
        assertEquals(Color.parseColor("#81c784"), bitmap.getPixel(175, 75));
        // toModel converts the edited layers back into a document, which shows that the edits
        // outlive the render.
        DesignDocument model = page.toModel();
        assertEquals("New", ((TextStyle) model.getLayers().get(1)).getVal());
        assertTrue(((ImageLayer) model.getLayers().get(3)).getUri().endsWith("/img/green.png"));
    }

    /**
     * Scans the half-open box from l,t to r,btm; for example the text box 100..200 by 0..50 checks
     * 100 × 50 = 5000 pixels.
     */
    static int countDark(Bitmap b, int l, int t, int r, int btm) {
        int n = 0;
        for (int x = l; x < r; x++) {
            for (int y = t; y < btm; y++) {
                if (Color.red(b.getPixel(x, y)) < 100) n++;
            }
        }
        return n;
    }
}
