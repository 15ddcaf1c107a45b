/*
 * Exports the page built by LayeredPageTest to a JPEG and to JSON, then reads both back. The image
 * must have the requested size and show the page's blue image layer. The JSON must parse back into
 * a DesignDocument with the page's width, layer count and QR code value. NATIVE graphics mode
 * makes the bitmaps really drawn and encoded.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.layers.LayeredPage;
import app.layers.LayeredPageTest;
import app.layer.QrcodeLayer;
import design.model.DesignDocument;
import parser.JsonParser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingExporterTest {

    @Test
    public void exportsImageAndJsonFiles() throws Exception {
        LayeredPage page = LayeredPageTest.loadPage();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        DrawingExporter exporter = new DrawingExporter();

        // The 200-wide page is exported 100 pixels wide, and its height shrinks by the same factor
        // to 50.
        File jpg = exporter.saveImage(page, 100, Bitmap.CompressFormat.JPEG, 90, dir, "poster", null, 4096);
        assertTrue(jpg.getName().endsWith(".jpg"));
        byte[] bytes = Files.readAllBytes(jpg.toPath());
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(100, decoded.getWidth());
        assertEquals(50, decoded.getHeight());
        int image = decoded.getPixel(87, 37); // the server's blue image layer, decoded for the export
        // JPEG is lossy, so the colour is checked against thresholds rather than an exact value.
        assertTrue(Color.blue(image) > 200 && Color.red(image) < 150);

        // savePdf is left out here: Robolectric 4.18.1 has no PdfDocument natives, not even in NATIVE graphics
        // mode (nativeCreateDocument yields 0, so startPage throws "document is closed!").
        File json = exporter.saveJson(page, dir, null);
        // The JSON is read as UTF-8 and parsed with JsonParser and Gson, so the export must
        // round-trip through the document parser.
        DesignDocument doc = new JsonParser().parseDocument(new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)), new Gson());
        assertEquals(200, doc.getWidth());
        assertEquals(5, doc.getLayers().size());
        // The QR code layer must still be at index 2, so the export keeps the layers in order.
        assertEquals("https://example.com/q", ((QrcodeLayer) doc.getLayers().get(2)).getVal());
    }
}
