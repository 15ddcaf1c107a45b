/*
 * Checks that splitByPattern keeps touching matches apart and marks unmatched text with type -1.
 */
package textlayout;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class TextLayoutTest {

    @Test
    public void backToBackMatchesEachBecomeTheirOwnSegment() {
        // "#a##b#x" holds #a# and #b# back to back, then x.
        List<TextLayout.Segment> parts = new TextLayout().splitByPattern("#a##b#x", "(#[a-z]#)", 0);
        assertEquals(3, parts.size());
        assertEquals("#a#", parts.get(0).text);
        assertEquals("#b#", parts.get(1).text);
        assertEquals("x", parts.get(2).text);
        assertEquals(-1, parts.get(2).type);
    }
}
