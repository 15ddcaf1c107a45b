/*
 * A QR code layer holding the encoded value, a colour, a level string, an effect name with an
 * integer value, and logo settings. The layer is always square: setW writes both sides and getH
 * returns the width. The constructor locks scaling. The create factory builds a black code centred
 * on the canvas.
 */
package app.layer;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import model.ImageStyle;

public class QrcodeLayer extends ImageStyle {
    private static final long serialVersionUID = 7989293537639538494L;

    @SerializedName("v")
    private String val;

    @SerializedName("c")
    private int color = Color.BLACK;

    /**
     * An empty or null level is reported as "q" by getLevel.
     */
    @SerializedName("ecl")
    private String level = "q";

    @SerializedName("ef")
    private String effects;

    @SerializedName("efv")
    private int effects_val = 60;

    //logo图片地址
    @SerializedName("luri")
    private String logo_uri;

    //logo尺寸
    @SerializedName("lsize")
    private int logo_size = 25;

    //logo样式
    @SerializedName("qls")
    private int logo_style = 0;

    //logo边框颜色
    @SerializedName("lbc")
    private int logo_border_color = Color.WHITE;

    //logo边框大小
    @SerializedName("lbw")
    private int logo_border_width = 6;

    public QrcodeLayer() {
        super("qrcode");
        setLockScale(true);
    }

    /**
     * The side is a quarter of the smaller canvas dimension, but never below 100. For example, a
     * 1080x1920 canvas gives 270, while a 200x300 canvas gives max(100, 50) = 100. A null value is
     * stored as an empty string.
     */
    public static QrcodeLayer create(int canvas_w, int canvas_h, String uri) {
        if (uri == null) uri = "";
        QrcodeLayer layer = new QrcodeLayer();
        layer.setVal(uri);
        layer.setColor(Color.BLACK);
        float a = Math.max(100, Math.min(canvas_w, canvas_h) / 4f);
        layer.setW(a);
        layer.setH(a);
        layer.setX((canvas_w - a) / 2f);
        layer.setY((canvas_h - a) / 2f);
        return layer;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String getContentValue() {
        return getVal();
    }

    public String getEffects() {
        return effects;
    }

    public int getEffects_val() {
        return effects_val;
    }

    /**
     * Height always mirrors the width, whatever super.setH was given elsewhere.
     */
    @Override
    public float getH() {
        return super.getW();
    }

    public String getLevel() {
        return level == null || level.isEmpty() ? "q" : level;
    }

    public int getLogo_border_color() {
        return logo_border_color;
    }

    public int getLogo_border_width() {
        return logo_border_width;
    }

    public int getLogo_size() {
        return logo_size;
    }

    public int getLogo_style() {
        return logo_style;
    }

    public String getLogo_uri() {
        return logo_uri;
    }

    public String getVal() {
        return val;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setContentValue(String value) {
        setVal(value);
    }

    public void setEffects(String effects) {
        this.effects = effects;
    }

    public void setEffects_val(int effects_val) {
        this.effects_val = effects_val;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLogo_border_color(int logo_border_color) {
        this.logo_border_color = logo_border_color;
    }

    public void setLogo_border_width(int logo_border_width) {
        this.logo_border_width = logo_border_width;
    }

    public void setLogo_size(int logo_size) {
        this.logo_size = logo_size;
    }

    public void setLogo_style(int logo_style) {
        this.logo_style = logo_style;
    }

    public void setLogo_uri(String logo_uri) {
        this.logo_uri = logo_uri;
    }

    public void setVal(String val) {
        this.val = val;
    }

    /**
     * Keeps the square invariant by writing the width to both dimensions.
     */
    @Override
    public void setW(float width) {
        super.setW(width);
        super.setH(width);
    }
}
