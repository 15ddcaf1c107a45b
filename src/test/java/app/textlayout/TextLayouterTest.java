/*
 * Checks the text layouter's line wrapping. wrap sets a text size of 20, converts the string to
 * glyphs, marks where lines may break and lays the glyphs out within the given width. Latin text
 * breaks at spaces, CJK text breaks between any two characters, and a line feed starts a new line.
 */
package app.textlayout;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayouterTest {

    final TextLayouter layouter = new TextLayouter();
    final Paint paint = new Paint();

    List<TextLayouter.Line> wrap(String text, float width) {
        paint.setTextSize(20);
        TextLayouter.Glyph[] glyphs = layouter.toGlyphs(paint, text);
        layouter.markLineBreaks(glyphs);
        return layouter.layoutText(glyphs, 0, width, 0, 20, 1, 1, 0, 0, 0);
    }

    @Test
    public void latinWrapsAtSpacesAndDropsThem() {
        paint.setTextSize(20);
        // The width fits "aaa b" but not "aaa bbb", so each word takes its own line; trim allows
        // for a trailing space on the first two lines.
        List<TextLayouter.Line> lines = wrap("aaa bbb ccc", paint.measureText("aaa b"));
        assertEquals(3, lines.size());
        assertEquals("aaa", lines.get(0).getText().trim());
        assertEquals("bbb", lines.get(1).getText().trim());
        assertEquals("ccc", lines.get(2).getText());
    }

    @Test
    public void cjkBreaksBetweenAnyCharactersAndLineFeedsStartLines() {
        paint.setTextSize(20);
        // One pixel more than two CJK characters fits two but not a third, so the four-character
        // run splits in two, and the line feed puts the last character on a third line.
        List<TextLayouter.Line> lines = wrap("中文字符\n好", paint.measureText("中文") + 1);
        assertEquals(3, lines.size());
        assertEquals("中文", lines.get(0).getText());
        assertEquals("字符", lines.get(1).getText());
        assertEquals("好", lines.get(2).getText());
    }

    @Test
    public void textStartingWithAQuoteIsLaidOut() {
        // A width of 1000 is wide enough that the whole string, leading quote included, stays on
        // one line.
        List<TextLayouter.Line> lines = wrap("\"ab\" cd", 1000);
        assertEquals(1, lines.size());
        assertEquals("\"ab\" cd", lines.get(0).getText());
    }
}
