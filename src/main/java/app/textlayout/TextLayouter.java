package app.textlayout;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Breaks down a series of <tt><i>glyph</i></tt>s into {@link Line}s and {@link Run}s based on horizontal or vertical orientation.
 */
public class TextLayouter {

    /**
     * A single line of text for typesetting.
     */
    public static class Line {

        /**
         * The offsets are set by alignLines. The extent along the line includes one tracking after
         * every run until trimTrailingSpaces removes the last one.
         */
        public float offsetY, offsetX, width, height;
        public final List<Run> runs;
        public final boolean horizontal;

        public Line(boolean horizontal, float extent) {
            // A horizontal line starts with width 0 and height extent. A vertical line starts with
            // width extent and height 0.
            this(horizontal, horizontal ? 0 : extent, !horizontal ? 0 : extent);
        }

        public Line(boolean horizontal, float width, float height) {
            this.horizontal = horizontal;
            this.width = width;
            this.height = height;
            this.offsetY = this.offsetX = 0;
            runs = new ArrayList<>();
        }

        public float firstRunOffset() {
            // An empty line reports an offset of 0.
            return runs.size() > 0 ? runs.get(0).x : 0;
        }

        public String getText() {
            final StringBuilder sb = new StringBuilder();
            final int cnt = runs.size();
            for (int i = 0; i < cnt; i++) sb.append(runs.get(i).chars);
            return sb.toString();
        }
    }

    /**
     * One glyph placed within a line. x and y are relative to the line start, and advance is the
     * glyph width.
     */
    public static class Run {
        public float rotation;
        public float x, y, advance, height;
        public char[] chars;

        public Run(char[] chars, float x, float y, float width, float height, float angle) {
            this.chars = chars;
            this.x = x;
            this.y = y;
            this.advance = width;
            this.height = height;
            this.rotation = angle;
        }

        public boolean isRotated() {
            // Any angle within ±0.001 degrees counts as upright.
            return rotation > +0.001f || rotation < -0.001f;
        }
    }

    /**
     * A single character that defines a dimension and stipulates if the character can be use for line wrapping.
     */
    public static class Glyph {
        public boolean canBreakBefore = true; // true if a line may break before this glyph
        public int codePoint;
        public float width;

        public Glyph(int codePoint, float width) {
            this.codePoint = codePoint;
            this.width = width;
        }

        public char[] toChars() {
            return Character.toChars(codePoint);
        }

        public float getWidth() {
            return width;
        }

        @Override
        public String toString() {
            return String.valueOf(toChars());
        }
    }

    /**
     * Sets canBreakBefore on every glyph. The first glyph may always break. Straight quotes
     * alternate between opening and closing, counted separately for ' and ".
     */
    public void markLineBreaks(Glyph[] chars) {
        // number of quotes of each kind seen so far
        Map<String, Integer> map = new HashMap<String, Integer>();
        Glyph previous = null;
        int tc, pc = 0;
        int cnt;

        for (Glyph current : chars) {
            tc = Character.getType(current.codePoint);
            if (previous == null) {
                current.canBreakBefore = true; // first char
                if (current.codePoint == '\'' || current.codePoint == '"') map.put("_" + current.codePoint, 1);
            } else if (current.codePoint == '\'' || current.codePoint == '"') {
                // This is the count of this quote kind including the current one. An odd count is
                // opening (a break is allowed before it), and an even count is closing (no break).
                cnt = (map.containsKey("_" + current.codePoint) ? map.get("_" + current.codePoint) : 0) + 1;
                current.canBreakBefore = (cnt % 2) == 1;
                map.put("_" + current.codePoint, cnt);
            } else if ((previous.codePoint == '\'' || previous.codePoint == '"') && map.get("_" + previous.codePoint) % 2 == 1) {
                current.canBreakBefore = false; // don't break after opening quote
            } else if (pc == Character.START_PUNCTUATION || pc == Character.INITIAL_QUOTE_PUNCTUATION) {
                // Nothing may break right after an opening bracket or an initial quote.
                current.canBreakBefore = false;
            } else if ((tc == Character.UPPERCASE_LETTER) ||
                    (tc == Character.LOWERCASE_LETTER) ||
                    (tc == Character.DECIMAL_DIGIT_NUMBER)
            ) {
                // no break inside a run of letters and digits
                current.canBreakBefore = (pc != Character.UPPERCASE_LETTER) &&
                        (pc != Character.LOWERCASE_LETTER) &&
                        (pc != Character.DECIMAL_DIGIT_NUMBER);
            } else if ((tc == Character.SPACE_SEPARATOR) ||
                    (tc == Character.LINE_SEPARATOR) ||
                    (tc == Character.DASH_PUNCTUATION) ||
                    (tc == Character.END_PUNCTUATION) ||
                    (tc == Character.CONNECTOR_PUNCTUATION) ||
                    (tc == Character.MATH_SYMBOL) ||
                    (tc == Character.OTHER_PUNCTUATION) ||
                    (tc == Character.FINAL_QUOTE_PUNCTUATION)
            ) {
                // Spaces, dashes and closing punctuation stay on the line before them. Any
                // trailing spaces are removed later by trimTrailingSpaces.
                current.canBreakBefore = false;
            } else {
                current.canBreakBefore = true; // default
            }
            pc = tc;
            previous = current;
        }
    }

    /**
     * Returns {width, height} of the laid-out block. The extent across lines is the line count
     * times lineHeight. For example, 3 lines at 20 give 60. A null or empty list gives {0, 0}.
     */
    public float[] measureExtent(List<Line> lines, int orientation, float lineHeight) {
        float[] extent = new float[]{0, 0};
        int cnt = lines != null ? lines.size() : 0;
        if (cnt > 0) {
            if (orientation == 0) {
                for (int i = 0; i < cnt; i++) extent[0] = Math.max(extent[0], lines.get(i).width);
                // lineHeight must already be in device units. Callers pass textSize * multiplier.
                extent[1] = cnt * lineHeight;
            } else {
                for (int i = 0; i < cnt; i++) extent[1] = Math.max(extent[1], lines.get(i).height);
                extent[0] = cnt * lineHeight;
            }
        }
        return extent;
    }

    /**
     * Sets the offsets of every line. It trims trailing spaces first, so it changes the line
     * extents. Alignment codes are 0 for start, 1 for centre and 2 for end.
     */
    public void alignLines(List<Line> lines, int orientation, float containerWidth, float containerHeight, float fontSize, float tracking, float lineHeight, int horizontalAlignment, int verticalAlignment) {
        if (lines != null && lines.size() >= 1) {
            Iterator<Line> it = lines.iterator();
            Line line;

            if (orientation == 0) {
                //top line placement
                float drop = (Math.max(lineHeight, fontSize) - fontSize) / 2;
                //middle line placement to even out extra height on top and bottom
                if (verticalAlignment == 1) {
                    // The first term is half the leading, and the second adds half of the unused
                    // container height. For example, lineHeight 30, fontSize 20, 2 lines in 100
                    // gives 5 + 20 = 25.
                    drop = (lineHeight - fontSize) / 2 + (Math.max(containerHeight, lines.size() * lineHeight) - lines.size() * lineHeight) / 2;
                }
                //bottom line placement
                else if (verticalAlignment == 2) {
                    // This places the last line so that its glyph bottom is half the leading above
                    // the container bottom.
                    drop = containerHeight - ((lines.size() - 1) * lineHeight + fontSize) - (Math.max(lineHeight, fontSize) - fontSize) / 2;
                }

                while (it.hasNext()) {
                    line = it.next();
                    if (line.width > 0 && line.runs.size() > 0) {
                        // Trimming happens before the offset is computed, so that centring and end
                        // alignment use the visible extent.
                        trimTrailingSpaces(line, tracking, false);
                        line.offsetX = horizontalAlignment == 1 ? (containerWidth - line.width) / 2 : horizontalAlignment == 2 ? containerWidth - line.width : 0;
                        line.offsetY = drop;
                    } else {
                        line.offsetX = 0;
                        line.offsetY = drop;
                    }
                    drop += lineHeight;
                }
            } else {

                //top line placement
                float fontDrop = (Math.max(lineHeight, fontSize) - fontSize) / 2;
                // Orientation 2 fills lines from the left. Other vertical orientations start at
                // the right edge. For example, width 200, lineHeight 30, fontSize 20 gives 5 + 170
                // = 175.
                if (orientation != 2) fontDrop += containerWidth - Math.max(lineHeight, fontSize);
                //middle line placement to even out extra width on left and right
                if (verticalAlignment == 1) {
                    fontDrop = (lineHeight - fontSize) / 2;
                    if (orientation == 2) fontDrop = fontDrop + (containerWidth - lines.size() * lineHeight) / 2;
                    else
                        fontDrop = fontDrop + (containerWidth - lines.size() * lineHeight) / 2 + (lines.size() - 1) * lineHeight;
                }
                //bottom line placement
                else if (verticalAlignment == 2) {
                    float hs = (lines.size() - 1) * lineHeight;
                    if (orientation == 2) fontDrop = containerWidth - (hs + fontSize) - (Math.max(lineHeight, fontSize) - fontSize) / 2;
                    else fontDrop = hs + (Math.max(lineHeight, fontSize) - fontSize) / 2;
                }

                while (it.hasNext()) {
                    line = it.next();
                    if (line.width > 0 && line.runs.size() > 0) {
                        trimTrailingSpaces(line, tracking, true);
                        // Each later line is one lineHeight further to the right (orientation 2)
                        // or further to the left (otherwise).
                        line.offsetX = fontDrop;
                        line.offsetY = horizontalAlignment == 1 ? (containerHeight - line.height) / 2 : horizontalAlignment == 2 ? containerHeight - line.height : 0;
                    } else {
                        // force lines of insignificant white space to be a single line of text
                        line.offsetX = fontDrop;
                        line.offsetY = 0;
                    }
                    // get next line position
                    if (orientation == 2) fontDrop = fontDrop + lineHeight;
                    else fontDrop = fontDrop - lineHeight;
                }
            }
        }
    }

    /**
     * Counts the white-space glyphs from the cursor up to the next break point or line feed.
     *
     * @return the number of spaces, or -1 if any other glyph comes first
     */
    public final int countSpaces(Glyph[] chars, int cursor) {
        // Only a run of spaces that ends at a break point, a line feed or the end of the array
        // counts. Anything else gives -1.
        int cnt = chars.length;
        int cnt2 = 0;
        while (cursor < cnt) {
            if (chars[cursor].canBreakBefore || chars[cursor].codePoint == '\n') break;
            if (Character.isSpaceChar(chars[cursor].codePoint)) {
                cursor++;
                cnt2++;
            } else return -1;
        }
        return cnt2;
    }

    public final boolean isWideChar(Glyph c) {
        // In vertical text, "wide" glyphs are drawn rotated by 90 degrees and advance by their own
        // width. Every ASCII glyph counts as wide.
        if (c.codePoint <= 127) return true;
        // These full-width marks stay upright even though they are punctuation.
        if (c.codePoint == '。' ||
                c.codePoint == '，' ||
                c.codePoint == '！' ||
                c.codePoint == '？') return false;
        int type = Character.getType(c.codePoint);
        return (type == Character.SPACE_SEPARATOR) ||
                (type == Character.LINE_SEPARATOR) ||
                (type == Character.PARAGRAPH_SEPARATOR) ||
                (type >= Character.DASH_PUNCTUATION && type <= Character.MODIFIER_SYMBOL) ||
                (type >= Character.INITIAL_QUOTE_PUNCTUATION && type <= Character.FINAL_QUOTE_PUNCTUATION);
    }

    /**
     * Wraps glyphs into horizontal lines.
     *
     * @param chars           Array of glyphs
     * @param width           Maximum width
     * @param height          Maximum height
     * @param textSize        Text size
     * @param tracking        Letter spacing
     * @param space           Line spacing
     * @param withHighlighter Number of (tracking + textSize) steps the first line and each paragraph start with
     * @param align           Horizontal alignment
     * @param verticalAlign   Vertical alignment
     * @return Array of text lines for a given orientation
     */
    public final List<Line> wrapLines(Glyph[] chars, float width, float height, float textSize, float tracking, float space, int withHighlighter, int align, int verticalAlign) {
        List<Line> lines = new ArrayList<Line>();
        // For example, tracking 2, textSize 20 and withHighlighter 1 gives an indent of 22. Only
        // the first line and lines after a line feed get it.
        float indent = (tracking + textSize) * withHighlighter;
        Line line = new Line(true, indent, textSize);
        Glyph codePoint;
        int spaces, cursor = 0;
        int cnt = chars.length;

        while (cursor < cnt) {
            codePoint = chars[cursor];
            // Null glyphs, code points below 1 and glyphs narrower than 0.01 are skipped and add
            // no run.
            if (codePoint == null || codePoint.codePoint < 1 || codePoint.width < 0.01f) cursor++;
            else if (codePoint.codePoint == '\n') {
                // end of paragraph: create a new line
                lines.add(line);
                line = new Line(true, indent, textSize);
                cursor++;
            } else {
                // The width includes the tracking after the last run, so removing that tracking
                // tests whether the line already overflows. This happens after breakLine found no
                // break point.
                if (line.width - tracking > width) {
                    // if max width is exceeded the line needs
                    // to be broken at the previous word boundary.
                    // words can be broken at any character boundary
                    // for languages like chinese/japanese/korean
                    lines.add(line);
                    // A line that comes from wrapping starts with no indent.
                    line = new Line(true, textSize);
                } else if (line.width > 0 && line.width + codePoint.width > width) {
                    // A non-empty line is required, so a glyph wider than the box still gets a
                    // line of its own instead of an endless run of empty lines.
                    if (codePoint.canBreakBefore) {
                        lines.add(line);
                        line = new Line(true, textSize);
                    } else {
                        // Spaces that reach the next break point are dropped instead of wrapped,
                        // so the next line does not start with them.
                        if (Character.isSpaceChar(codePoint.codePoint) && (spaces = countSpaces(chars, cursor + 1)) >= 0) {
                            // drop the white space at the end of the line
                            cursor += spaces + 1;
                            continue;
                        }
                        // Moves the partial word to a new line. If there is no earlier break
                        // point, the word stays and overflows.
                        line = breakLine(chars, cursor, lines, line, tracking, false);
                    }
                }
                // The run starts at the current width, which already includes the tracking after
                // the previous run.
                line.runs.add(new Run(codePoint.toChars(), line.width, 0, codePoint.width, textSize, 0));
                line.width += codePoint.width + tracking;
                cursor++;
            }
        }
        // A trailing empty line is dropped, but an empty paragraph from a line feed is kept.
        if (line.width > 0 && line.runs.size() > 0) lines.add(line);
        alignLines(lines, 0, width, height, textSize, tracking, space, align, verticalAlign);
        return lines;
    }

    public Glyph[] toGlyphs(Paint paint, String text) {
        if (paint != null && text != null && text.length() >= 1) {
            // Windows line ends and <br/> tags become single line feeds, so that each one is a
            // single '\n' glyph.
            text = text.replace("\r\n", "\n");
            text = text.replace("\n\r", "\n");
            text = text.replace("<br/>", "\n");
            final int cnt = text.length();
            final float[] widths = new float[cnt];
            float tracking = paint.getLetterSpacing();
            // Widths are measured without letter spacing, because the layouter adds tracking
            // itself.
            paint.setLetterSpacing(0);
            paint.getTextWidths(text, 0, cnt, widths);
            Glyph[] chars = new Glyph[text.codePointCount(0, cnt)];
            Glyph current;
            int j = 0;
            for (int i = 0; i < cnt; i++) {
                current = new Glyph(text.codePointAt(i), widths[i]);
                // A code point above 0xFFFF takes two chars. Its width is read from the
                // high-surrogate slot.
                if ((current.codePoint >>> 16) != 0) {
                    // skip the low surrogate
                    i++;
                }
                // Both widths are measured separately, so that the next glyph does not end up with
                // zero width and get skipped during wrapping.
                if (i + 1 < cnt && widths[i + 1] < 0.0001f) {
                    // the next char has no width of its own (e.g. a combining mark): measure both separately
                    current.width = paint.measureText(current.toString());
                    int cp = text.codePointAt(i + 1);
                    widths[i + 1] = paint.measureText(Character.toChars(cp), 0, Character.charCount(cp));
                }
                // The array is sized by code point count, so j stays in range when surrogate pairs
                // are present.
                chars[j++] = current;
            }
            // A spacing of about zero was already 0 on the paint, so it is not restored.
            if (Math.abs(tracking) > 0.001f)
                paint.setLetterSpacing(tracking);
            return chars;
        }
        return null;
    }

    public List<Line> layoutText(Glyph[] chars, int direction, float width, float height, float textSize, float tracking, float lineHeight, int textOrder, int align, int verticalAlign) {
        // Returns null for no glyphs or a text size below 1.
        if (chars == null || chars.length < 1 || textSize < 1.0f) {
            return null;
        }
        // no bound given: allow unlimited extent
        if (width < 0.001) width = Integer.MAX_VALUE;
        // A bound below 0.001 means the text is unbounded along that axis.
        if (height < 0.001) height = Integer.MAX_VALUE;
        // Tracking is a multiplier where 1 means no extra space. For example, 1.1 at 20 gives 2,
        // and 0.9 gives -2.
        tracking = (tracking - 1) * textSize;
        // For example, 1.2 at size 20 gives a line pitch of 24.
        lineHeight *= textSize;
        // Directions 1 and 2 wrap vertically, and everything else wraps horizontally.
        return direction == 1 ? wrapLinesVertical(chars, width, height, textSize, tracking, lineHeight, textOrder, align, verticalAlign, direction) :
                direction == 2 ? wrapLinesVertical(chars, width, height, textSize, tracking, lineHeight, textOrder, align, verticalAlign, direction) :
                        wrapLines(chars, width, height, textSize, tracking, lineHeight, textOrder, align, verticalAlign);
    }

    /**
     * Shrinks the text size from maxTextSize until the layout fits the box. The glyphs are
     * measured once and their widths are rescaled for each size that is tried.
     */
    public float fitTextSize(Paint paint, String text, int direction, float width, float height, float tracking, float lineHeight, int textOrder, float maxTextSize, float minTextSize) {
        if (paint == null || text == null || text.length() < 1)
            return maxTextSize;
        text = text.replace("\r\n", "\n");
        text = text.replace("\n\r", "\n");
        text = text.replace("<br/>", "\n");

        float ratio;
        // measure the glyphs once at a reference size
        float ts = paint.getTextSize();
        // The paint's own text size is restored right after measuring.
        paint.setTextSize(ratio = 1000f);
        Glyph[] glyphs = toGlyphs(paint, text);
        paint.setTextSize(ts);
        markLineBreaks(glyphs);

        List<Line> lines;
        float[] extent;
        if (glyphs != null && glyphs.length >= 1) {
            while (maxTextSize > minTextSize) {
                // rescale the glyph widths to the current text size
                ratio = maxTextSize / ratio;
                for (Glyph g : glyphs)
                    g.width *= ratio;
                lines = layoutText(glyphs, direction, width, height, maxTextSize, tracking, lineHeight, textOrder, 0, 0);
                // layoutText scales lineHeight internally, but measureExtent needs device units.
                extent = measureExtent(lines, direction, maxTextSize * lineHeight);
                // check result
                if (extent[0] <= width && extent[1] <= height)
                    break;
                ratio = maxTextSize;
                // Steps down 10%, but at least 1 and at most 10. For example, 50 goes to 45, 200
                // to 190, and 5 to 4.
                maxTextSize -= Math.min(10, Math.max(1, maxTextSize * 0.1f));
            }
        }
        // If nothing fits, this is the first size not above minTextSize, returned without being
        // tested.
        return maxTextSize;
    }

    /**
     * Generates a series of vertical text lines based on the options given in the arguments.
     *
     * @param chars           Glyph sequence
     * @param width           Bounding width in device space.
     * @param height          Bounding height in device space.
     * @param textSize        Text size.
     * @param tracking        Character spacing in device space.
     * @param space           Line spacing in device space.
     * @param withHighlighter Number of (tracking + textSize) steps the first line and each paragraph start with.
     * @param align           Horizontal alignment of a given line.
     * @param verticalAlign   Vertical alignment of a given line.
     * @param direction       Orientation of the text.
     * @return An array of lines filled with typesetting data for glyphs
     */
    public final List<Line> wrapLinesVertical(Glyph[] chars, float width, float height, float textSize, float tracking, float space, int withHighlighter, int align, int verticalAlign, int direction) {
        List<Line> lines = new ArrayList<Line>();
        float indent = (tracking + textSize) * withHighlighter;
        Line line = new Line(false, textSize, indent);
        Glyph codePoint;
        float value;
        int spaces, cursor = 0;
        float drop;
        int cnt = chars.length;

        while (cursor < cnt) {
            codePoint = chars[cursor];
            if (codePoint == null || codePoint.codePoint < 1 || codePoint.width < 0.01f) cursor++;
            else if (codePoint.codePoint == '\n') {
                lines.add(line);
                line = new Line(false, textSize, indent);
                cursor++;
            } else {

                boolean wide = isWideChar(codePoint);
                // Wide glyphs are rotated, so their width runs along the line. Upright glyphs take
                // one textSize each.
                drop = (wide ? codePoint.width : textSize); // advance = character width

                if (line.height - tracking > height) {
                    lines.add(line);
                    // A line that comes from wrapping starts with no indent. Its thickness is
                    // textSize.
                    line = new Line(false, textSize);
                } else if (line.height > 0 && line.height + drop > height) {
                    if (codePoint.canBreakBefore) {
                        lines.add(line);
                        line = new Line(false, textSize);
                    } else {
                        if (Character.isSpaceChar(codePoint.codePoint) && (spaces = countSpaces(chars, cursor + 1)) >= 0) {
                            // drop the white space at the end of the line
                            cursor += spaces + 1;
                            continue;
                        }
                        line = breakLine(chars, cursor, lines, line, tracking, true);
                    }
                }
                if (!wide && codePoint.width > textSize) {
                    // center a glyph that is wider than the line
                    value = (textSize - codePoint.width) / 2;
                    // For example, textSize 20 and a glyph width of 30 gives x = -5, so the glyph
                    // overhangs both sides equally.
                    line.runs.add(new Run(codePoint.toChars(), value, line.height, codePoint.width, textSize, 0f));
                } else {
                    // The y value is the current height, which already includes the tracking after
                    // the previous run.
                    line.runs.add(new Run(codePoint.toChars(), 0, line.height, codePoint.width, textSize, wide ? 90f : 0f));
                }
                // This must match the length that breakLine and trimTrailingSpaces subtract for
                // the same run.
                line.height += drop + tracking;
                cursor++;
            }
        }
        if (line.height > 0 && line.runs.size() > 0) lines.add(line);
        alignLines(lines, direction, width, height, textSize, tracking, space, align, verticalAlign);
        return lines;
    }

    /**
     * Converts the characters of a run into a unicode code point.
     *
     * @param array A single character or a surrogate pair, may be null.
     * @return The code point, or 0 if the array is null
     */
    public final int toCodePoint(char array[]) {
        // A two-char array is read as a surrogate pair, and one char is read as it is.
        if (array != null) return array.length > 1 ? Character.toCodePoint(array[0], array[1]) : array[0];
        return 0;
    }

    /**
     * Removes the white-space runs from the end of a line and the tracking after its last run.
     *
     * @param line     Line in a series of lines
     * @param tracking Width spread of white space
     * @param vertical TRUE if orientation is vertical.
     * @remarks This method should be used only after all glyphs have been streamed to a series
     * of lines
     */
    public final void trimTrailingSpaces(Line line, float tracking, boolean vertical) {
        Run last;
        List<Run> runs = line.runs;
        // Starts after the last run and walks backwards.
        ListIterator<Run> iterator = runs.listIterator(runs.size());
        while (iterator.hasPrevious()) {
            last = iterator.previous();
            if (!Character.isSpaceChar(toCodePoint(last.chars))) break;
            iterator.remove();
            // Rotated runs took their advance and upright runs took their height, matching how the
            // vertical wrap added them.
            if (vertical) line.height -= (last.isRotated() ? last.advance : last.height) + tracking;
            else line.width -= last.advance + tracking;
        }
        if (line.runs.size() > 0) {
            // Drops the single tracking that follows the last remaining run.
            if (vertical) line.height -= tracking;
            else line.width -= tracking;
        }
    }

    /**
     * Moves the runs after the last break point of a full line into a new line.
     *
     * @param chars         Array of glyphs
     * @param index         Index of the glyph that no longer fits into the line
     * @param lines         List of existing lines of text that the full line is appended to
     * @param line          Currently prepared text line that will become part of the series
     * @param tracking      Spread width
     * @param vertical      TRUE if the line's orientation is vertical
     * @return A fresh line holding the moved runs, or the given line if it has no break point
     * @remarks This function should be called only inside a line wrapping algorithm that is bounded by
     * maximum height or width
     */
    public final Line breakLine(Glyph[] chars, int index, List<Line> lines, Line line, float tracking, boolean vertical) {
        // i is the index of the last run. It moves back in step with index, which assumes each run
        // matches the glyph before index.
        int i = line.runs.size();
        if (i < 1) return line;
        i--;
        // backtrack to the last break point
        while (i > 0) {
            // For example, runs for "hello wor" with a break before 'w' stop at i = 6, and "wor"
            // moves.
            index--;
            if (chars[index].canBreakBefore) break;
            else i--;
        }
        // If i reaches 0, the only break point is at the line start, so the line stays whole.
        int count = line.runs.size();
        if (i < 1) return line; // no point in cleaning this up if there is nothing here

        // This creates a continuation line of the same orientation with the same thickness and no
        // indent.
        Line newLine = new Line(!vertical, vertical ? line.width : line.height);
        Run run;
        float length;

        if (vertical) {
            for (int j = i; j < count; j++) {
                // Removal always happens at i because the later runs shift down into that slot.
                run = line.runs.remove(i); // get the current character
                length = (run.isRotated() ? run.advance : run.height) + tracking; // get the offset for the current character
                line.height -= length; // remove last character
                newLine.runs.add(run); // put it in the new line
                run.y = newLine.height;
                newLine.height += length; // add that offset to update the line position
            }
        } else {
            // move the runs after the break point
            for (int j = i; j < count; j++) {
                run = line.runs.remove(i);
                line.width -= (run.advance + tracking);
                newLine.runs.add(run);  // move old line to new line
                // Moved runs are placed again starting from 0 in the new line.
                run.x = newLine.width;
                newLine.width += (run.advance + tracking); // advance the new line
            }
        }
        // append completed line to the list
        lines.add(line);
        // The full line has been added to lines, and the caller continues filling the returned
        // line.
        return newLine;
    }
}
