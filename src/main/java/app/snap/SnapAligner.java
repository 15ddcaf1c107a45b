/*
 * Finds how far source coordinates sit from registered guide values, snapping when the gap is
 * under a threshold. Each line is a float array whose even indices serve part 0 and odd indices
 * part 1. findSnap records the line it matched in matches[part], which hasMatch and getMatches
 * read back, and clear resets both slots and drops all lines.
 */
package app.snap;

import androidx.annotation.IntRange;

import java.util.ArrayList;
import java.util.List;

public class SnapAligner {
    /**
     * The no-arg constructor leaves this at 0, so isEnabled is false and findSnap never matches,
     * since the test is strictly less than.
     */
    public float threshold;
    public final List<float[]> lines;
    /**
     * One slot per part, holding the last match or null.
     */
    public final SnapMatch[] matches;

    public SnapAligner() {
        this.lines = new ArrayList<>();
        this.matches = new SnapMatch[2];
    }

    public SnapAligner(float threshold) {
        this.lines = new ArrayList<>();
        this.matches = new SnapMatch[2];
        this.threshold = threshold;
    }

    public SnapAligner setThreshold(float threshold) {
        this.threshold = threshold;
        return this;
    }

    public SnapAligner addLine(float... value) {
        this.lines.add(value);
        return this;
    }

    public float findSnap(@IntRange(from = 0, to = 1) int part, float... source) {
        if(part < 0 || part > 1){
            // A part outside 0..1 returns 0 and leaves matches untouched.
            return 0;
        }
        float offset = 0f;
        // Reset first, so a miss leaves the slot null.
        matches[part] = null;
        int value = source.length;
        for(int i = 0;i < value; i++) {
            int lsize = this.lines.size();
            float[] line;
            float diff;
            for(int j = 0;j < lsize; j++) {
                line = this.lines.get(j);
                int ls = line.length;
                for(int k = part; k < ls; k += 2) {
                    diff = source[i] - line[k];
                    if(Math.abs(diff) < this.threshold) {
                        offset = diff;
                        matches[part] = new SnapMatch(line[k], line);
                        // The first hit wins, in the order sources, then lines, then values, not
                        // the nearest one. Example: source 102, value 100 and threshold 5 return
                        // 2.
                        return offset;
                    }
                }
            }
        }
        // 0 when nothing is within the threshold.
        return offset;
    }

    public SnapMatch[] getMatches() {
        return matches;
    }

    public boolean hasMatch() {
        return null != matches[0] || null != matches[1];
    }

    public boolean isEnabled() {
        return this.lines.size() > 0 && this.threshold > 0;
    }

    /**
     * Clears both match slots as well as the lines.
     */
    public void clear() {
        matches[0] = null;
        matches[1] = null;
        this.lines.clear();
    }

    public static class SnapMatch {
        public float position;
        public float[] line;

        public SnapMatch(float position, float[] line) {
            this.position = position;
            this.line = line;
        }

        public float[] getLine() {
            return line;
        }

        public float getPosition() {
            return position;
        }
    }
}
