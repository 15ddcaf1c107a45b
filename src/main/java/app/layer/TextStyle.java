/*
 * Holds a text layer's style: content, font, size, color, spacing, alignment, orientation, case,
 * shadow and effect settings, stored under short Gson keys. The static create factory sizes and
 * centers a box for a text on a canvas of a given size. scale resizes the font and shadow along
 * with the inherited geometry.
 */
package app.layer;

import com.google.gson.annotations.SerializedName;

import model.ImageStyle;
import app.style.NamedKey;
import app.style.Shadow;

import java.util.HashMap;

/**
 * 文本样式
 */
public class TextStyle extends ImageStyle {
    private static final long serialVersionUID = -3455729605630054769L;
    /**
     * Style flags are distinct bits, so bold and underline combine as 1 | 8 = 9 in the style
     * field.
     */
    public static final int STYLE_BLOD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_STRICK = 4;
    public static final int STYLE_UNDERLINE = 8;

    public static final int CAPS_NORMAL_CASE = 0;
    public static final int CAPS_LOWER_CASE = 1;
    public static final int CAPS_UPPER_CASE = 2;

    /**
     * Vertical alignment uses 0, 1 and 2; the horizontal constants below define only left 0 and
     * right 2.
     */
    public static final int ALIGN_TOP = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_BOTTOM = 2;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 2;

    public static final int ORIENTATION_H_LTR = 0;
    public static final int ORIENTATION_V_RTL = 1;
    public static final int ORIENTATION_V_LTR = 2;

    /**
     * The serialized names are the stored JSON keys, so renaming one breaks reading of saved
     * styles, while the Java field names can change freely.
     */
    @SerializedName("ts")
    private int style = 0;
    @SerializedName("to")
    private int orientation = ORIENTATION_H_LTR;
    @SerializedName("va")
    private int lineAlign = ALIGN_TOP;
    @SerializedName("ha")
    private int align = ALIGN_LEFT;
    @SerializedName("tc")
    private int color = 0xFF000000;

    @SerializedName("s")
    private float size = 0f;
    @SerializedName("le")
    private float letterSpacing = 1f;
    @SerializedName("li")
    private float lineSpacing = 1f;

    @SerializedName("f")
    private NamedKey font;
    @SerializedName("fk")
    private String font_key;
    @SerializedName("v")
    private String val;

    @SerializedName("ind")
    private int indent;
    @SerializedName("sw")
    private Shadow shadow;
    @SerializedName("ef")
    private String effects;
    @SerializedName("efv")
    private HashMap effects_val;
    @SerializedName("caps")
    private int caps;

    public TextStyle() {
        super("text");
    }

    /**
     * Estimates text width as characters × font size × 1.12 and uses it for the box when it is
     * under two thirds of the canvas width. Otherwise the width is fixed at that limit and the
     * height grows by the wrap ratio plus one.
     */
    public static TextStyle create(int width, int height, int font_size, String text) {
        if (text == null) {
            // A null text gets the default placeholder so the length math below has a string to
            // work with.
            text = "点击修改内容";
        }
        TextStyle style = new TextStyle();
        style.setVal(text);
        style.setSize(font_size);
        style.setColor(0xFF000000);
        style.setLetterSpacing(1.12f);
        style.setLineSpacing(1.12f);
        int len = text.length();
        int max_width = (int) (width / 3f * 2);
        float f_width = len * font_size * 1.12f;
        // Short case: a canvas of 900, size 30 and 10 characters give max_width 600 and f_width
        // 336, so W = 345 and H = 36 + 9 = 45.
        if (f_width < max_width) {
            style.setW(Math.max(f_width + font_size * 0.3f, 50));
            style.setH(font_size * 1.2f + font_size * 0.3f);
        } else {
            style.setW(max_width + font_size * 0.3f);
            // Long case: 30 characters give f_width 1008, so rx ≈ 1007.9 / 600 + 1 ≈ 2.68 and H ≈
            // 30 × 1.12 × 2.68 + 9 ≈ 99.
            float rx = (f_width - 0.1f) / max_width + 1f;
            style.setH(font_size * 1.12f * rx + font_size * 0.3f);
        }
        style.setX((width - style.getW()) / 2);
        style.setY((height - style.getH()) / 2);
        return style;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public NamedKey getFont() {
        return font;
    }

    public void setFont(NamedKey font) {
        this.font = font;
    }

    /**
     * A non-empty font_key wins over the font object's key; with neither set, null is returned.
     */
    public String font_key() {
        String key = null;
        if (font_key != null && !font_key.isEmpty()) {
            key = font_key;
        } else if (this.font != null) {
            key = this.font.getKey();
        }
        return key;
    }

    public String getVal() {
        // Replaces a null value with an empty string and stores it, so this getter and
        // getContentValue never return null.
        if (val == null) {
            val = "";
        }
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getLineAlign() {
        return lineAlign;
    }

    public void setLineAlign(int lineAlign) {
        this.lineAlign = lineAlign;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public String getEffects() {
        return effects;
    }

    public void setEffects(String effects) {
        this.effects = effects;
    }

    public HashMap getEffects_val() {
        // Creates and keeps the map on first access, so entries put into the returned map stay on
        // this style.
        if (effects_val == null) {
            effects_val = new HashMap();
        }
        return effects_val;
    }

    public void setEffects_val(HashMap effects_val) {
        this.effects_val = effects_val;
    }

    public String getFont_key() {
        return font_key;
    }

    public void setFont_key(String font_key) {
        this.font_key = font_key;
    }

    public int getCaps() {
        return caps;
    }

    public void setCaps(int caps) {
        this.caps = caps;
    }

    public Shadow getShadow() {
        return shadow;
    }

    public void setShadow(Shadow shadow) {
        this.shadow = shadow;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void scale(float rx, float ry) {
        super.scale(rx, ry);
        if (shadow != null) {
            shadow.scale(rx);
        }
        size = size * rx;
    }

    @Override
    public String getContentValue() {
        return getVal();
    }

    @Override
    public void setContentValue(String value) {
        setVal(value);
    }
}
