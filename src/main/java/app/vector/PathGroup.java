package app.vector;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (written for the build): a parsed vector image (SvgParser) - its size in its own units and its
 * paths, each with a fill colour and an optional stroke.
 */
public class PathGroup implements Cloneable {

    private List<PathItem> items;
    private float width;
    private float height;

    public List<PathItem> getItems() {
        return items;
    }

    public void setItems(List<PathItem> items) {
        this.items = items;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Sets the size to the right and bottom edges of all paths.
     */
    public void updateBounds() {
        RectF all = new RectF();
        RectF r = new RectF();
        if (items != null) {
            for (PathItem item : items) {
                item.getPath().computeBounds(r, true);
                all.union(r);
            }
        }
        width = all.right;
        height = all.bottom;
    }

    public boolean isValid() {
        return items != null && items.size() > 0 && width > 0 && height > 0;
    }

    /**
     * Scales every path so the group fills w by h, and takes that as its size. A group without a
     * size keeps its paths as they are.
     */
    public void setSize(int w, int h) {
        if (items != null && width > 0 && height > 0) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setScale(w / width, h / height);
            for (PathItem item : items) {
                item.getPath().transform(matrix);
            }
        }
        width = w;
        height = h;
    }

    /**
     * A copy with its own paths, so changes to the copy leave this group as it is.
     */
    @Override
    public PathGroup clone() {
        PathGroup group = new PathGroup();
        group.width = width;
        group.height = height;
        if (items != null) {
            group.items = new ArrayList<>(items.size());
            for (PathItem item : items) {
                group.items.add(new PathItem(new Path(item.getPath()), item.getColor(), item.stroke));
            }
        }
        return group;
    }

    public static class PathItem {
        private final Path path;
        private final int color;
        public StrokeStyle stroke;

        public PathItem(Path path, int color, StrokeStyle stroke) {
            this.path = path;
            this.color = color;
            this.stroke = stroke;
        }

        public Path getPath() {
            return path;
        }

        public int getColor() {
            return color;
        }

        public boolean hasStroke() {
            return stroke != null && stroke.isVisible();
        }
    }

    public static class StrokeStyle {
        public int color;
        public float width;
        public float[] dashes;
        public Paint.Cap cap;
        public Paint.Join join;

        public StrokeStyle(int color, float width) {
            this.color = color;
            this.width = width;
        }

        /**
         * A stroke shows when it has a width and is not fully transparent.
         */
        public boolean isVisible() {
            return width > 0 && (color >>> 24) != 0;
        }
    }
}
