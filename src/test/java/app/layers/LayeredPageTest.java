package app.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.AppContext;
import app.layer.ImageLayer;
import app.layer.TextStyle;
import app.render.LayerBase;
import app.render.TextElement;
import app.style.CropRect;
import design.model.DesignDocument;
import parser.JsonParser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayeredPageTest {

    public static final String DOC = "{\"n\":\"t\",\"w\":200,\"h\":100,\"b\":{\"ct\":\"background\",\"bg\":-1},\"l\":["
            + "{\"ct\":\"cshape\",\"x\":0,\"y\":0,\"w\":100,\"h\":100,\"s\":\"rectangle\",\"fill\":-65536},"
            + "{\"ct\":\"text\",\"x\":100,\"y\":0,\"w\":100,\"h\":50,\"v\":\"HH\",\"s\":40,\"pp\":\"text\"},"
            + "{\"ct\":\"qrcode\",\"x\":100,\"y\":50,\"w\":50,\"h\":50,\"v\":\"https://example.com/q\"},"
            + "{\"ct\":\"image\",\"x\":150,\"y\":50,\"w\":50,\"h\":50},"
            + "{\"ct\":\"shape\",\"x\":0,\"y\":0,\"w\":40,\"h\":40,\"u\":\"SVG\"}]}";

    LayeredPage page;

    public static LayeredPage loadPage() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File svg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.svg");
        try (FileOutputStream out = new FileOutputStream(svg)) {
            out.write("<svg viewBox=\"0 0 10 10\"><path d=\"M0 0 L10 0 L10 10 L0 10 Z\" fill=\"#00FF00\"/></svg>".getBytes("UTF-8"));
        }
        String json = DOC.replace("SVG", "file://" + svg.getAbsolutePath());
        DesignDocument doc = new JsonParser().parseDocument(new JSONObject(json), new Gson());
        LayeredPage page = new LayeredPage();
        page.load(doc);
        return page;
    }

    @Before
    public void setUp() throws Exception {
        page = loadPage();
    }

    @Test
    public void drawsBackgroundShapeTextQrAndSvgLayers() {
        assertEquals(5, page.getLayerCount());
        Bitmap bitmap = page.renderBitmap(Bitmap.Config.ARGB_8888, 200, null);
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertEquals(Color.GREEN, bitmap.getPixel(20, 20));
        assertEquals(Color.WHITE, bitmap.getPixel(195, 5));
        assertTrue("text drawn", countDark(bitmap, 100, 0, 200, 50) > 20);
        assertTrue("qr drawn", countDark(bitmap, 100, 50, 150, 100) > 100);
    }

    @Test
    public void takesATextAndAnImageChange() throws Exception {
        TextElement text = (TextElement) page.getLayers3().get(1);
        text.setVal2("New");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png");
        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LayerBase image = page.getLayers3().get(3);
        ((app.render.ImageLayer) image).setImageWithCrop("file://" + png.getAbsolutePath(), new CropRect(0, 0, 1, 1));

        Bitmap bitmap = page.renderBitmap(Bitmap.Config.ARGB_8888, 200, null);
        assertEquals(Color.BLUE, bitmap.getPixel(175, 75));
        DesignDocument model = page.toModel();
        assertEquals("New", ((TextStyle) model.getLayers().get(1)).getVal());
        assertTrue(((ImageLayer) model.getLayers().get(3)).getUri().endsWith("blue.png"));
    }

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
