/*
 * Checks two draw-time behaviours of the layer base through a minimal subclass that counts how
 * often its content is drawn. When a layer with a background is drawn repeatedly, the paint's
 * alpha must not compound. A cached layer must redraw its content after a resize followed by a
 * move. style builds the 100 by 50 image style at the origin that both tests use.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import model.ImageStyle;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerBaseTest {

    /** A plain layer that counts how often its content is drawn. */
    static class CountingLayer extends LayerBase<ImageStyle> {
        /**
         * Incremented by each drawContent call; a draw served from the layer's cache leaves it
         * unchanged.
         */
        int drawn;

        CountingLayer(ImageStyle data) {
            super(data);
        }

        @Override
        public boolean applyContent(String param) {
            // No parameter changes this layer's content, so every apply reports false.
            return false;
        }

        @Override
        public void drawContent(Canvas canvas, boolean fromCache, ImageStyle layer, Paint paint, Map<String, String> properties) {
            drawn++;
        }
    }

    static ImageStyle style() {
        ImageStyle data = new ImageStyle("test");
        data.resize(0, 0, 100, 50);
        return data;
    }

    @Test
    public void backgroundKeepsThePaintAlphaOverFrames() {
        ImageStyle data = style();
        data.setAlpha(0.5f);
        data.setBackground(Color.RED);
        CountingLayer layer = new CountingLayer(data);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        layer.draw(canvas, false, true, null);
        layer.draw(canvas, false, true, null);
        // An alpha of 0.5 gives 0.5 × 255 = 127.5, stored as 127; it reads 127 after two frames
        // just as after one, so the second draw did not multiply it again.
        assertEquals(127, layer.getPaint().getAlpha());
    }

    @Test
    public void moveAfterResizeStillRedrawsTheContent() {
        CountingLayer layer = new CountingLayer(style());
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        layer.draw(canvas, true, true, null);
        layer.draw(canvas, true, true, null);
        // The second cached draw reuses the first frame, so the content was drawn only once.
        assertEquals(1, layer.drawn);
        layer.resize(0, 0, 150, 80);
        // A resize followed by a move must still invalidate the cache, which the count of two
        // confirms.
        layer.moveBy(10, 10);
        layer.draw(canvas, true, true, null);
        assertEquals(2, layer.drawn);
    }
}
