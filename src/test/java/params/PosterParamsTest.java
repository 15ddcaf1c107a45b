/*
 * Checks how PosterParams.transform fills the val of text layers from a value list, with and
 * without repetition.
 */
package params;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.layer.TextStyle;
import design.model.DesignDocument;

@RunWith(RobolectricTestRunner.class)
public class PosterParamsTest {

    static DesignDocument doc() {
        DesignDocument doc = new DesignDocument("d", 100, 100);
        // Three text layers start with "old", so a two-value list is one short.
        for (int i = 0; i < 3; i++) {
            TextStyle text = new TextStyle();
            text.setProperty("text");
            text.setVal("old");
            text.resize(0, 0, 100, 40);
            text.setSize(20);
            doc.getLayers().add(text);
        }
        return doc;
    }

    static String vals(DesignDocument doc) {
        StringBuilder b = new StringBuilder();
        for (Object l : doc.getLayers()) b.append(((TextStyle) l).getVal()).append(',');
        return b.toString();
    }

    @Test
    public void repeatedValuesCycleOverLayersOthersRunOut() {
        // With repeat on, the values cycle: the third layer takes index 2 mod 2, which is "a".
        PosterParams params = new PosterParams().setValues("text", true, Arrays.asList("a", "b"));
        assertEquals("a,b,a,", vals(params.transform(doc())));
        // Transforming leaves the stored list as it was given.
        assertEquals(Arrays.asList("a", "b"), params.getValues("text"));
        // With repeat off, the values run out after two layers and the third keeps "old".
        assertEquals("a,b,old,", vals(new PosterParams().setValues("text", false, Arrays.asList("a", "b")).transform(doc())));
    }
}
