package app.vector;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * Stand-in (written for the build): one path made of all paths of a PathGroup, scaled to a requested size
 * (used as a mask or clip of an image).
 */
public class ScalablePath {

    private final Path source = new Path();
    private final Path path = new Path();
    private final float width;
    private final float height;
    private int scaledW = -1;
    private int scaledH = -1;

    public ScalablePath(PathGroup group) {
        width = group == null ? 0 : group.getWidth();
        height = group == null ? 0 : group.getHeight();
        if (group != null && group.getItems() != null) {
            for (PathGroup.PathItem item : group.getItems()) {
                source.addPath(item.getPath());
            }
        }
        path.set(source);
    }

    public boolean isValid() {
        return width > 0 && height > 0 && !source.isEmpty();
    }

    /**
     * Scales the path from the group's size to w x h (once per size).
     */
    public void resize(int w, int h) {
        if (w == scaledW && h == scaledH || !isValid()) return;
        Matrix m = new Matrix();
        m.setScale(w / width, h / height);
        source.transform(m, path);
        scaledW = w;
        scaledH = h;
    }

    public Path getPath() {
        return path;
    }
}
