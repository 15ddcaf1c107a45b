/*
 * Describes a fill as data that can be serialized with short JSON keys and later turned into an
 * Android Shader at draw time. Static factories build color, linear, radial, sweep and bitmap
 * descriptions, returning null for unusable input, and store geometry as fractions of the target
 * size. shader then scales those fractions by the width and height it is given. The tile helpers
 * convert between TileMode values, their lowercase names and small integer codes.
 */
package app.style;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;

import androidx.annotation.NonNull;

import app.media.MediaUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class Gradient implements Serializable {


    private static final long serialVersionUID = 8502598991927621358L;
    @SerializedName("t")
    private String type; //background type. color/linear/radial/sweep/bitmap
    @SerializedName("tm")
    private String tile; //clamp/mirror/repeat
    /**
     * x1 through y2 mean different things per type: linear start and end points, radial center
     * plus radius in x2, sweep center; all are fractions of width and height.
     */
    @SerializedName("x1")
    private float x1;
    @SerializedName("y1")
    private float y1;
    @SerializedName("x2")
    private float x2;
    @SerializedName("y2")
    private float y2;
    @SerializedName("cs")
    private int[] colors; // color int array
    @SerializedName("ps")
    private float[] positions; // positions, may be null.
    @SerializedName("p")
    private String param;

    public Gradient() {
    }

    public Gradient(String type) {
        this.type = type;
    }

    public Gradient(String type, String tile, float x1, float y1, float x2, float y2, int[] colors, float[] positions, String param) {
        this.type = type;
        this.tile = tile;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.colors = colors;
        this.positions = positions;
        this.param = param;
    }


    public static Gradient bitmap(String param, Shader.TileMode tile) {
        return bitmap(param, tile, tile);
    }

    public static Gradient bitmap(String param, Shader.TileMode hTile, Shader.TileMode vTile) {
        // An empty param returns null. Tile is stored as horizontal,vertical names, so REPEAT and
        // CLAMP give repeat,clamp, which shader splits again.
        if (param == null || param.isEmpty()) return null;
        Gradient g = new Gradient("bitmap");
        g.tile = tile(hTile) + "," + tile(vTile);
        g.setParam(param);
        return g;
    }

    public static Gradient color(int color) {
        // A color of 0 yields null, like the other factories' rejected input.
        if (color == 0) return null;
        Gradient g = new Gradient("color");
        g.colors = new int[]{color};
        return g;
    }

    public static Gradient linear(float gradientAngle, int colorStart, int colorEnd, Shader.TileMode tile) {
        return linear(gradientAngle, new int[]{colorStart, colorEnd}, null, tile);
    }

    public static Gradient linear(float gradientAngle, int[] colors, float[] positions, Shader.TileMode tile) {
        // The point from MediaUtils.rotatePoint is shifted by 0.5 and rounded half-up to two
        // decimals to give the start; the end mirrors it through the center, so a start of (0.15,
        // 0.85) ends at (0.85, 0.15).
        float[] point = MediaUtils.rotatePoint(-0.70710677F, 0, gradientAngle);
        point[0] = new BigDecimal(point[0] + 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        point[1] = new BigDecimal(point[1] + 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        return linear(point[0], point[1], 1 - point[0], 1 - point[1], colors, positions, tile);
    }

    public static Gradient linear(float x1, float y1, float x2, float y2, int[] colors, float[] positions, Shader.TileMode tile) {
        // Returns null when start and end lie within 0.01 on both axes, or when colors has fewer
        // than two entries. colors must not be null.
        if (Math.abs(x1 - x2) < 0.01 && Math.abs(y1 - y2) < 0.01 || colors.length < 2) return null;
        Gradient g = new Gradient("linear");
        g.x1 = x1;
        g.y1 = y1;
        g.x2 = x2;
        g.y2 = y2;
        g.colors = colors;
        // An empty positions array is stored as null, which Android gradients treat as evenly
        // spaced colors.
        g.positions = positions == null || positions.length < 1 ? null : positions;
        g.tile = tile(tile);
        return g;
    }

    public static Gradient radial(float centerX, float centerY, float radius, int[] colors, float[] positions, Shader.TileMode tile) {
        if (colors.length < 2) return null;
        Gradient g = new Gradient("radial");
        g.x1 = centerX;
        g.y1 = centerY;
        // The radius goes in x2 and y2 is unused; shader scales it by the diagonal.
        g.x2 = radius;
        g.y2 = 0;
        g.colors = colors;
        g.positions = positions == null || positions.length < 1 ? null : positions;
        g.tile = tile(tile);
        return g;
    }

    public static Gradient radial(int[] colors, float[] positions, Shader.TileMode tile) {
        // Centered at (0.5, 0.5) with radius factor 0.707; on a 300 by 400 target shader makes
        // that about 353.5 pixels.
        return radial(0.5f, 0.5f, 0.707f, colors, positions, tile);
    }

    /**
     * Sweep gradients take no tile mode, so tile stays null.
     */
    public static Gradient sweep(float centerX, float centerY, int[] colors, float[] positions) {
        if (colors.length < 2) return null;
        Gradient g = new Gradient("sweep");
        g.x1 = centerX;
        g.y1 = centerY;
        g.x2 = 0;
        g.y2 = 0;
        g.colors = colors;
        g.positions = positions == null || positions.length < 1 ? null : positions;
        return g;
    }

    public static Gradient sweep(int[] colors, float[] positions) {
        return sweep(0.5f, 0.5f, colors, positions);
    }


    public static String tile(Shader.TileMode tile) {
        // Any mode other than REPEAT or MIRROR, null included, maps to clamp.
        return tile == Shader.TileMode.REPEAT ? "repeat" : tile == Shader.TileMode.MIRROR ? "mirror" : "clamp";
    }

    /**
     * Integer codes: 1 is REPEAT, 2 is MIRROR, anything else CLAMP.
     */
    public static Shader.TileMode tile(int tile) {
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        if (tile == 2) {
            tileMode = Shader.TileMode.MIRROR;
        } else if (tile == 1) {
            tileMode = Shader.TileMode.REPEAT;
        }
        return tileMode;
    }

    /**
     * Matching ignores case; null or unknown names give CLAMP.
     */
    public static Shader.TileMode tile(String tile) {
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        tile = tile == null ? null : tile.toLowerCase();
        if ("mirror".equals(tile)) {
            tileMode = Shader.TileMode.MIRROR;
        } else if ("repeat".equals(tile)) {
            tileMode = Shader.TileMode.REPEAT;
        }
        return tileMode;
    }

    public int getColor(int index) {
        // Returns 0 when colors is null or the index is past the end.
        return colors != null && colors.length > index ? colors[index] : 0;
    }

    public int[] getColors() {
        return colors;
    }

    public String getParam() {
        return param;
    }

    public float[] getPositions() {
        return positions;
    }

    public String getTile() {
        return tile;
    }

    public String getType() {
        return type;
    }

    public float getX1() {
        return x1;
    }

    public float getX2() {
        return x2;
    }

    public float getY1() {
        return y1;
    }

    public float getY2() {
        return y2;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public void setTile(String tile) {
        this.tile = tile;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public Shader shader(float w, float h, Bitmap bitmap) {
        // Returns null for the color type, for unknown types and for a missing or recycled bitmap;
        // color fills get no shader here.
        Shader shader = null;
        if ("linear".equals(type)) {
            shader = new LinearGradient(x1 * w, y1 * h, x2 * w, y2 * h, colors, positions, tile(tile));
        } else if ("radial".equals(type)) {
            // The radius is x2 times the diagonal: on 300 by 400, x2 of 0.5 gives 0.5 × 500 = 250
            // pixels.
            shader = new RadialGradient(x1 * w, y1 * h, (float) (x2 * Math.sqrt(w * w + h * h)), colors, positions, tile(tile));
        } else if ("sweep".equals(type)) {
            shader = new SweepGradient(x1 * w, y1 * h, colors, positions);
        } else if ("bitmap".equals(type)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                String tt = null, tv = null;
                // A single tile name applies to both axes; a null tile leaves both names null,
                // which tile(String) maps to CLAMP.
                String[] ts = tile == null ? null : tile.split(",");
                if (ts != null && ts.length >= 1) {
                    if (ts.length > 1) {
                        tt = ts[0];
                        tv = ts[1];
                    } else tt = tv = ts[0];
                }
                shader = new BitmapShader(bitmap, tile(tt), tile(tv));
            }
        }
        return shader;
    }


    @NonNull
    @Override
    public Gradient clone() {
        // Builds a new object instead of calling super.clone and copies both arrays, so edits to
        // the clone's colors or positions don't touch this one.
        return new Gradient(type, tile, x1, y1, x2, y2, colors == null ? null : colors.clone(), positions == null ? null : positions.clone(), param);
    }
}
