/*
 * Blends two ARGB colours channel by channel by a progress fraction.
 */
package app.ui.util;

public class ColorUtils2 {
    public static int interpolateColor(float progress, int startColor, int endColor) {
        int startA = (startColor >> 24) & 0xff;
        int startR = (startColor >> 16) & 0xff;
        int startG = (startColor >> 8) & 0xff;
        int startB = (startColor) & 0xff;
        int endA = (endColor >> 24) & 0xff;
        int endR = (endColor >> 16) & 0xff;
        int endG = (endColor >> 8) & 0xff;
        int endB = (endColor) & 0xff;
        // Each channel moves linearly from start to end. For progress 0.5 between 0xFF000000 and
        // 0xFFFFFFFF, red is 0 + (int)(0.5 × 255) = 127, so the result is 0xFF7F7F7F.
        return ((startA + (int) (progress * (endA - startA))) << 24) |
                ((startR + (int) (progress * (endR - startR))) << 16) |
                ((startG + (int) (progress * (endG - startG))) << 8) |
                (startB + (int) (progress * (endB - startB)));
    }
}
