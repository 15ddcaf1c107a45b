/*
 * Formats text into lines that fit a character width and a line count. layoutText splits the input
 * into long non-CJK runs, kept whole as hard-break paragraphs, and other text cut into short
 * clause pieces at punctuation. It then merges short pieces into their predecessors, raising the
 * merge threshold by one per pass until the estimated line total fits, and joins the result with
 * newlines. rebalanceParagraph mutates Paragraph objects in place, so each pass builds on the
 * merges of earlier ones. layoutTextByMetrics only converts pixel and font sizes into the
 * character and line limits.
 */
package textlayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 根据设备尺寸、字体尺寸等信息，计算字符串在特定字体下展示时的排版信息
 */
public class TextLayout {
    /**
     * Added four times to the shortest first-line length when layoutText picks its starting merge
     * threshold.
     */
    public static final int MIN_COUNT = 1;

    /**
     * One piece of text from splitByPattern with its type tag: 0 for a match, -1 for text between
     * matches, or the mode number for modes 1 and 2.
     */
    public static class Segment {
        public final byte type;
        public final String text;

        /**
         * 获取指定分段的内容
         * @param segment 段落
         * @return 段落内容
         */
        public static String getText(Segment segment){
            return segment.text;
        }
        /**
         * 获取指定分段的类型
         * @param segment 段落
         * @return 段落内容类型
         */
        public static byte getType(Segment segment){
            return segment.type;
        }
        /**
         * 构建分段信息
         * @param type 段落内容类型
         * @param text 段落的内容
         */
        public Segment(byte type,String text) {
            this.type = type;
            this.text = text;
        }


        public byte type() {
            return type;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * A paragraph held as a list of pieces, one per line before merging; toWrappedText never
     * combines the lines of a hardBreak paragraph.
     */
    public static class Paragraph {
        public final List<String> lines;
        public final boolean hardBreak;

        /**
         * A null or empty text gives a paragraph with no lines; otherwise it has one line with
         * line feeds removed.
         */
        public Paragraph(boolean hardBreak,String text) {
            lines = new ArrayList<>();
            this.hardBreak = hardBreak;

            if(text != null && !text.isEmpty()){
                lines.add(stripNewlines(text));
            }

        }

        public Paragraph(boolean hardBreak,List<String> text) {
            lines = new ArrayList<>();
            this.hardBreak = hardBreak;
            if(text != null && text.size() > 0){
                int start = 0;
                int max = text.size();
                while (start < max) {
                    lines.add(stripNewlines(text.get(start)));
                    start ++;
                }
            }
        }

        /**
         * Removes only line feeds; layoutText has already turned carriage-return pairs into line
         * feeds before paragraphs are built.
         */
        public final String stripNewlines(String text) {
            if (text == null || text.isEmpty()) {
                return text;
            }
            return text.replace("\n", "");
        }

        /**
         * Estimates rows as length / (maxCharsPerLine + 1) + 1 for each line. With a limit of 10,
         * lengths 0 to 10 count 1 row, 11 counts 2 and 22 counts 3. A limit below 1 counts one row
         * per line.
         */
        public int estimateLineCount(int maxCharsPerLine) {
            if (maxCharsPerLine < 1) {
                return lines.size();
            }
            int count = 0;
            int maxLength = maxCharsPerLine + 1;
            int start = 0;
            int max = lines.size();
            while (start < max) {
                count += (lines.get(start).length() / maxLength) + 1;
                start ++;
            }
            return count;
        }

        /**
         * Every pass reads lines.get(0), so the result is the length of the first line, or -1 when
         * the paragraph has no lines.
         */
        public int firstLineLength() {
            int start = 0;
            int min = -1;
            int max = lines.size();
            while (start < max) {
                if (min < 1) {
                    min = lines.get(0).length();
                } else if (lines.get(0).length() > 0) {
                    min = Math.min(min, lines.get(0).length());
                }
                start ++;
            }
            return min;
        }

        public String toWrappedText(int maxCharsPerLine) {
            StringBuffer stringBuffer = new StringBuffer();
            int i = 0;
            int max = lines.size();
            while (i < max) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append('\n');
                }
                String text = lines.get(i).trim();
                // 非硬性换行的段落，末行过短时与后续行合并
                while (maxCharsPerLine > 0 && !hardBreak && text.length() > maxCharsPerLine && text.length() % maxCharsPerLine < maxCharsPerLine / 2 + 1 && i + 1 < max) {
                    // With a limit of 10, a 12-character text leaves remainder 2, below 10 / 2 + 1
                    // = 6, so the next line is appended without a separator; at 17 characters the
                    // remainder 7 stops merging. ++i consumes the appended line, so the outer loop
                    // skips it.
                    text += lines.get(++i).trim();
                }
                stringBuffer.append(text);

                i ++;
            }
            return stringBuffer.toString();
        }
    }

    /**
     * Exact match of str against each element; a null str gives false.
     */
    public final boolean containsString(final String[] arr, String str) {
        for (String temp : arr) {
            if (temp.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Smallest positive first-line length over all paragraphs. First lines of 8, 0 and 5 give 5; a
     * null list, or no positive length, gives 0.
     */
    public final int minFirstLineLength(List<Paragraph> paragraphs) {
        int min = 0;
        int i = 0;
        int max = paragraphs == null ? 0 : paragraphs.size();
        while (i < max) {
            int len = paragraphs.get(i).firstLineLength();
            if (len < 1) {
                i ++;
                continue;
            }
            if (min == 0) {
                min = len;
            } else {
                min = Math.min(len, min);
            }
            i ++;
        }
        return min;
    }

    /**
     * Walks lines from last to first. Each line shorter than the threshold absorbs the line before
     * it while its trimmed length plus that line's full length stays within the threshold. Unless
     * avoidGlobalBreak is set, a previous line ending in a mark from endKeys blocks the merge.
     * Returns how many lines were removed. With threshold 10 and pieces of 3, 5 and 3 characters,
     * the middle one ending in a comma, the last two merge to 8; 8 + 3 exceeds 10, so 2 lines
     * remain and it returns 1.
     */
    public final int rebalanceParagraph(Paragraph paragraph, int maxCharsPerLine, boolean avoidGlobalBreak) {
        int count = 0;
        if (paragraph != null) {
            count = paragraph.lines.size();
        }
        if (count > 0){
            // 从后向前，将短行与前一行合并
            List<String> keepLines = new ArrayList<>();
            // Sentence-ending marks; commas are absent, so a clause piece ending in a comma does
            // not block a merge with the piece after it.
            String[] endKeys = new String[]{".", "。", "！", "!", "？", "?", "；", ";", "~", "～", "…"};
            int i = count - 1;
            while (i >= 0) {
                String line = paragraph.lines.get(i);
                while (i > 0 && line.length() < maxCharsPerLine) {
                    String preLine = paragraph.lines.get(i - 1);
                    String preLineTrim = preLine.trim();
                    if ((avoidGlobalBreak || preLineTrim.length() <= 0 || !containsString(endKeys, preLineTrim.substring(preLineTrim.length() - 1))) && (line.trim().length() + preLine.length()) <= maxCharsPerLine) {
                        line = preLine + line;
                        --i;
                        continue;
                    }
                    break;
                }
                keepLines.add(0, line);
                --i;
            }
            // Now the number of removed lines; the list is replaced only when it shrank.
            count -= keepLines.size();
            if (count > 0) {
                paragraph.lines.clear();
                paragraph.lines.addAll(keepLines);
            }
        }
        return count;
    }

    /**
     * 根据设备字体密度&宽高，字体大小和行高，格式化一个段落文本
     * @param text 文本内容
     * @param widthPx 可排版区域宽度
     * @param heightPx 可排版区域高度
     * @param screenDensity 设备字体缩放密度
     * @param fontSizeSP 字体大小
     * @param lineExtraSpaceSP 行高
     * @param flags 标志位，第1位为1时，若文本含有长段非中文内容，则不做排版直接按段落拼接返回
     * @return 排版后的文本
     */
    public String layoutTextByMetrics(String text,float widthPx,float heightPx,float screenDensity,float fontSizeSP,float lineExtraSpaceSP,int flags){
        // Treats each character as one font size wide: 1080 px at density 3 with 18 sp gives 20
        // characters. Lines use the spacing the same way, so 600 px / (3 * 20) gives 10 lines.
        // realMinCount is 60 percent of the width, rounded: 12 for 20.
        int maxCharsPerLine = (int) (widthPx / (screenDensity * fontSizeSP));
        int maxLines = (int) (heightPx / (screenDensity * lineExtraSpaceSP));
        int realMinCount = (int) (maxCharsPerLine * 0.6f + 0.5f);
        return layoutText(text,maxCharsPerLine,maxLines,realMinCount,flags);
    }


    /**
     * 将文本内容进行排版，规范每行最长字符
     *
     * @param text                    原内容
     * @param maxCharsPerLine         每行包含的最多字符数量
     * @param maxLines                最大行数
     * @param realMinCount            期望的最小拆分长度
     * @param flags 标志位，第1位为1时，若文本含有长段非中文内容，则不做排版直接按段落拼接返回
     * @return 返回格式化后文本内容
     */
    public String layoutText(
            String text,
            int maxCharsPerLine,
            int maxLines,
            int realMinCount,
            int flags) {
        // Input is returned unchanged when there is nothing to wrap or at most one line is
        // allowed.
        if (text == null || text.isEmpty() || maxLines <= 1) {
            return text;
        }
        if (maxCharsPerLine <= 1) {
            return text;
        }
        // Carriage-return pairs and the break tag become line feeds. Paragraph strips those again,
        // so they survive only in the unformatted content returned when nothing fits.
        String emptyLineKeyStart = "<br/>";
        String content = text.replace("\r\n", "\n")
                .replace("\n\r", "\n")
                .replace(emptyLineKeyStart, "\n");


        List<Paragraph> paragraphs = new ArrayList<>();
        // 拆分过程
        int i = 0;
        boolean showBuffer = false;
        // Mode 0 tags as type 0 any run of 20 or more characters outside the CJK ideograph ranges
        // U+4E00 to U+9FA5 and U+F900 to U+FA2D; digits, spaces and punctuation count toward such
        // runs.
        final List<Segment> contents = splitByPattern(content, "([^\\u4E00-\\u9FA5\\uF900-\\uFA2D]{20,})", 0);
        int max = contents.size();
        while (i < max) {
            if (Segment.getText(contents.get(i)).isEmpty()) {
                i ++;
                continue;
            }
            if (Segment.getType(contents.get(i)) == 0) {
                // A long non-CJK run stays one unbroken hard-break line and marks the text for the
                // flag check below.
                paragraphs.add(new Paragraph(true,Segment.getText(contents.get(i))));
                showBuffer = true;
                i ++;
                continue;
            }
            // Other text is cut after each shortest run of two or more non-space characters
            // followed by punctuation or a space, and the marks stay with their piece: ab.cd!ef
            // becomes ab., cd! and ef.
            paragraphs.add(new Paragraph(false,matchTexts(Segment.getText(contents.get(i)),
                    "\\S{2,}?([，。,.！!？?；; ~～…]{1,})", true)));
            i ++;
        }

        // When bit 0 of flags is set, such text is returned joined paragraph by paragraph with row
        // merging disabled.
        if (showBuffer && (flags & 1) == 1) {
            // A zero limit turns off merging in toWrappedText, so each piece keeps its own line
            // and the line budget is never checked.
            return joinParagraphs(paragraphs, 0);
        }

        // The starting threshold is the larger of realMinCount and the shortest first line plus 4,
        // capped at the line width. With realMinCount 12, a shortest first line of 10 and width
        // 20, it starts at 14.
        realMinCount = Math.max(realMinCount, minFirstLineLength(paragraphs) + MIN_COUNT * 4);
        realMinCount = Math.min(realMinCount, maxCharsPerLine);
        boolean avoidGlobalBreak = false;
        boolean fits = false;
        // Each pass merges at the current threshold, then checks the estimate at full width. The
        // first pass keeps sentence ends apart; later passes merge across them. At most
        // maxCharsPerLine - threshold + 1 passes run.
        while (realMinCount <= maxCharsPerLine) {
            i = 0;
            max = paragraphs.size();
            while (i < max) {
                rebalanceParagraph(paragraphs.get(i), realMinCount, avoidGlobalBreak);
                i++;
            }
            realMinCount ++;
            if (totalLines(paragraphs, maxCharsPerLine) <= maxLines) {
                fits = true;
                break;
            }
            avoidGlobalBreak = true;
        }
        if (!fits) {
            // No threshold fit, so the normalized input is returned without any of the merges.
            return content;
        }


        // A final merge pass runs across sentence ends. It uses the threshold one above the one
        // that fit, capped at maxCharsPerLine.
        i = 0;
        max = paragraphs.size();

        while (i < max) {
            rebalanceParagraph(paragraphs.get(i), Math.min(realMinCount, maxCharsPerLine), true);
            i++;
        }

        // Joining at full width lets toWrappedText merge further pieces of non-hard paragraphs
        // whose length leaves a short remainder.
        content = joinParagraphs(paragraphs, maxCharsPerLine);
        return content;
    }

    /**
     * Sum of the per-paragraph row estimates; a null list counts 0.
     */
    public final int totalLines(List<Paragraph> paragraphs, int maxCharsPerLine) {
        int count = 0;
        int i = 0;
        int max = paragraphs == null ? 0 : paragraphs.size();
        while (i < max) {
            count += paragraphs.get(i).estimateLineCount(maxCharsPerLine);
            i++;
        }
        return count;
    }

    /**
     * A newline goes before a paragraph only once something has been written, so an empty leading
     * paragraph adds no separator.
     */
    public final String joinParagraphs(List<Paragraph> paragraphs, int maxCharsPerLine) {
        final StringBuffer sb = new StringBuffer();
        int i = 0;
        int max = paragraphs.size();
        while (i < max) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(paragraphs.get(i).toWrappedText(maxCharsPerLine));
            i ++;
        }
        return sb.toString();
    }


    /**
     * @param content 原内容
     * @param pattern 正则表达式规则
     * @param mode         分组方式，
     *                     1：在每次匹配的起始位置切分，分组类型为1；
     *                     2：在每次匹配的结束位置切分，匹配内容归入前一个分组，分组类型为2；
     *                     其他值：匹配到的内容单独作为一组（类型0），匹配之间的内容作为一组（类型-1）；
     *                     匹配之后剩余的内容作为最后一个分组
     * @return 返回拆分后的内容，返回的格式&信息请参考{@link Segment}
     */
    public List<Segment> splitByPattern(String content, String pattern, int mode) {
        // Null content or pattern gives an empty list. A pattern without a capturing group never
        // enters the loop, so the whole content comes back as one trailing segment.
        List<Segment> data = new ArrayList<>();
        if (content != null && pattern != null) {
            Matcher matcher = Pattern.compile(pattern).matcher(content);
            int endIndex = 0;
            while (matcher.find() && matcher.groupCount() > 0) {
                if (mode == 1) {
                    // Mode 1 cuts at match starts: the text from the previous cut up to this start
                    // is emitted, and the match begins the next piece.
                    if (matcher.start() != endIndex) {
                        data.add(new Segment((byte) 1,content.substring(endIndex, matcher.start())));
                    }
                    endIndex = matcher.start();
                } else if (mode == 2) {
                    data.add(new Segment((byte) 2,content.substring(endIndex, matcher.end())));
                    endIndex = matcher.end();
                } else {
                    // In mode 0, a match right after the previous one is emitted alone; otherwise
                    // the gap comes first as -1. For ab, then a 20-character Latin run, then cd,
                    // the result is -1 ab, 0 run, -1 cd.
                    if (matcher.start() == endIndex) {
                        data.add(new Segment((byte) 0,content.substring(endIndex, matcher.end())));
                    } else {
                        data.add(new Segment((byte) -1,content.substring(endIndex, matcher.start())));
                        data.add(new Segment((byte) 0,content.substring(matcher.start(), matcher.end())));
                    }
                    endIndex = matcher.end();
                }
            }
            // Trailing text gets type -1 in mode 0 and the mode number otherwise, so an unknown
            // mode such as 3 tags only this last piece with 3.
            if (endIndex < content.length()) {
                data.add(new Segment((mode == 0 ? (byte) -1 : (byte) mode),content.substring(endIndex)));
            }
        }
        return data;
    }

    /**
     * splitAtEnd selects mode 2, which keeps each match with the piece it ends, and false selects
     * mode 1; empty pieces are dropped.
     */
    public List<String> matchTexts(String content, String pattern, boolean splitAtEnd) {
        List<Segment> data = splitByPattern(content, pattern, splitAtEnd ? 2 : 1);
        List<String> result = new ArrayList<>();
        int i = 0;
        int max = data.size();
        while (i < max) {
            if (!Segment.getText(data.get(i)).isEmpty()) {
                result.add(Segment.getText(data.get(i)));
            }
            i ++;
        }
        return result;
    }
}
