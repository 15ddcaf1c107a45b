/*
 * Checks that translating a DrawingViewContainer before any drawing view is found applies the
 * translation and leaves fitScale at 1.
 */
package cn.quavatro.drawing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawingViewContainerTest {

    @Test
    public void aTranslationBeforeTheDrawingViewIsFoundKeepsTheFitScale() {
        DrawingViewContainer container = new DrawingViewContainer(RuntimeEnvironment.getApplication());
        // Set right after construction, before any child exists or any layout has run.
        container.setTranslationX(10);
        container.setTranslationY(20);

        assertEquals(10, container.getTranslationX(), 0);
        assertEquals(1, container.fitScale, 0);
    }
}
