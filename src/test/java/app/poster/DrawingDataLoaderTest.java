/*
 * Tests the loader that fetches a poster template by source name and id, turns it into a design
 * document and lets a transformer fill its params. A successful load is also stored in the app
 * cache under a key built from the source name and id. A fetch for an id the server lacks throws
 * with the app's load-error string. parseTemplate wraps a lone group into a square page centred on
 * it.
 */
package app.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.bean.DrawingDataBean;
import com.mh.shortx.module.drawing.bean.PosterSource;

import java.util.Arrays;

import app.AppContext;
import app.layer.BackgroundLayer;
import app.layer.CustomShapeLayer;
import app.layer.ImageLayer;
import app.layer.QrcodeLayer;
import app.layer.ShapeLayer;
import app.layer.TextStyle;
import design.model.DesignDocument;
import model.GroupData;
import params.PosterParams;

@RunWith(RobolectricTestRunner.class)
public class DrawingDataLoaderTest {

    @Test
    public void loadsATemplateFromTheServerAndFillsItsParams() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The transformer fills the text param with Hello before the document is built, and the
        // text layer below reads Hello after trimming.
        DrawingDataBean data = new DrawingDataLoader()
                .setTransformer(new PosterParams().setValues("text", false, Arrays.asList("Hello")))
                .apply(new PosterSource("tid", 103));
        assertTrue(data.isFree() && !data.isVip());
        // The cache key joins a fixed prefix, the source name and the id with colons, here giving
        // the key for tid and 103.
        assertNotNull(App.getInstance().getCache().get("poster_template:tid:103"));
        DesignDocument doc = data.getData();
        assertEquals(200, doc.getWidth());
        assertTrue(doc.getBackground() instanceof BackgroundLayer);
        assertTrue(doc.getLayers().get(0) instanceof CustomShapeLayer);
        assertEquals("Hello", ((TextStyle) doc.getLayers().get(1)).getVal().trim());
        assertTrue(doc.getLayers().get(2) instanceof QrcodeLayer);
        // The expected image URI is built from the host.server system property, so the test
        // follows whichever server host the run is given.
        assertEquals(System.getProperty("host.server") + "/img/blue.png", ((ImageLayer) doc.getLayers().get(3)).getUri());
        // Index 4 is a group whose first child is a plain shape layer.
        assertTrue(((GroupData) doc.getLayers().get(4)).getLayers().get(0) instanceof ShapeLayer);
    }

    @Test
    public void aTemplateTheServerLacksFailsWithTheLoadErrorMessage() {
        AppContext.init(RuntimeEnvironment.getApplication());
        try {
            // This call must throw; reaching fail means no exception was raised.
            new DrawingDataLoader().apply(new PosterSource("tid", 99999));
            fail();
        } catch (Exception e) {
            assertEquals(AppContext.getString(R.string.string_msg_data_load_error), e.getMessage());
        }
    }

    @Test
    public void wrapsASingleGroupLayerIntoACentredPage() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DesignDocument doc = new DrawingDataLoader().parseTemplate("{\"ct\":\"group\",\"x\":0,\"y\":0,\"w\":400,\"h\":200,\"l\":["
                + "{\"ct\":\"cshape\",\"x\":0,\"y\":0,\"w\":400,\"h\":200,\"s\":\"oval\"}]}");
        // A lone group gets a 1080 by 1080 page and is centred on it: x = (1080 − 400) / 2 = 340
        // and y = (1080 − 200) / 2 = 440.
        assertEquals(1080, doc.getWidth());
        assertEquals(1080, doc.getHeight());
        // The group stays a single layer; its oval child is not lifted to the top level.
        assertEquals(1, doc.getLayers().size());
        assertEquals(340f, doc.getLayers().get(0).getX(), 0.01f);
        assertEquals(440f, doc.getLayers().get(0).getY(), 0.01f);
    }
}
