package app.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.AppContext;
import app.layer.BackgroundLayer;
import app.layer.CustomShapeLayer;
import app.layer.QrcodeLayer;
import app.layer.TextStyle;
import app.layers.LayeredPageTest;
import design.model.DesignDocument;
import params.PosterParams;

@RunWith(RobolectricTestRunner.class)
public class DrawingDataLoaderTest {

    @Test
    public void parsesADocumentWithTypedLayersAndFillsItsParams() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DrawingDataLoader loader = new DrawingDataLoader()
                .setTransformer(new PosterParams().setValues("text", false, Arrays.asList("Hello")));
        DesignDocument doc = loader.parseTemplate(LayeredPageTest.DOC);
        assertEquals(200, doc.getWidth());
        assertTrue(doc.getBackground() instanceof BackgroundLayer);
        assertTrue(doc.getLayers().get(0) instanceof CustomShapeLayer);
        assertTrue(doc.getLayers().get(2) instanceof QrcodeLayer);
        assertEquals("Hello", ((TextStyle) loader.transformer.transform(doc).getLayers().get(1)).getVal().trim());
    }

    @Test
    public void wrapsASingleGroupLayerIntoACentredPage() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DesignDocument doc = new DrawingDataLoader().parseTemplate("{\"ct\":\"group\",\"x\":0,\"y\":0,\"w\":400,\"h\":200,\"l\":["
                + "{\"ct\":\"cshape\",\"x\":0,\"y\":0,\"w\":400,\"h\":200,\"s\":\"oval\"}]}");
        assertEquals(1080, doc.getWidth());
        assertEquals(1080, doc.getHeight());
        assertEquals(1, doc.getLayers().size());
        assertEquals(340f, doc.getLayers().get(0).getX(), 0.01f);
        assertEquals(440f, doc.getLayers().get(0).getY(), 0.01f);
    }
}
