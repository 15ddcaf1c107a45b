/*
 * Wraps a GroupContent that holds a list of child layers and acts on the group through those
 * children. The group paints nothing itself. It passes index updates and removal down to each
 * non-null child. A resize scales every child's position and data about the group's old center.
 * When the group has no container of its own, it reports the container of its first child.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import model.GroupContent;

import java.util.Map;

public class GroupLayer extends LayerBase<GroupContent> {

    public GroupLayer(@NonNull GroupContent v) {
        super(v);
    }

    public boolean canCache() {
        return false;
    }

    public void addLayer(LayerBase layer) {
        getLayerData().addLayer(layer);
    }

    public boolean containsLayer(LayerBase layer) {
        return getLayerData().getLayers().contains(layer);
    }

    /**
     * Every non-null child receives the value under the key that arrived. The base
     * implementation is not called.
     */
    public void updateIndex(String key, int val) {
        for (LayerBase layers : getLayerData().getLayers()) {
            if (layers == null)
                continue;
            layers.updateIndex(key, val);
        }
    }

    public boolean applyContent(String value) {
        return false;
    }

    /**
     * The body is empty, so the group paints nothing for its own GroupContent.
     */
    public void drawContent(Canvas canvas, boolean debug, GroupContent data, Paint paint, Map<String, String> flags) {

    }

    /**
     * Removes each non-null child from its container, then invalidates the group. It returns true
     * in every case, even when the list is empty.
     */
    @Override
    public boolean removeFromContainer() {
        for (LayerBase layer : getLayerData().getLayers()) {
            if (layer == null)
                continue;
            layer.removeFromContainer();
        }
        invalidate();
        return true;
    }

    /**
     * Scales each child about the group's old center. For example, with px 50, a child at x 70 and
     * sx 1.5, the child moves to 50 + 20 * 1.5 = 80. Each child's data is then scaled by sx and sy
     * and the child is reset.
     */
    public void resize(float centerX, float centerY, float angle, float scaleFactor) {
        GroupContent data = getLayerData();
        float w = data.getW();
        float h = data.getH();
        // Ratios use the size read before super.resize changes it, so width 100 with angle 150
        // gives sx 1.5. A zero size makes the ratio infinite.
        float sx = angle / w;
        float sy = scaleFactor / h;
        // The pivot is read before super.resize runs, so children are scaled about the old center,
        // not the resized one.
        float px = data.getCenterX();
        float py = data.getCenterY();
        super.resize(centerX, centerY, angle, scaleFactor);
        final int len = data.getLayers().size();
        LayerBase layers = null;
        for (int i = 0; i < len; i++) {
            layers = data.getLayers().get(i);
            if (layers == null)
                continue;

            float nx = px + (layers.getLayerData().getX() - px) * sx;
            float ny = py + (layers.getLayerData().getY() - py) * sy;
            layers.getLayerData().scale(sx, sy);
            layers.getLayerData().setX(nx);
            layers.getLayerData().setY(ny);
            layers.reset();
        }
        // Only the last list entry is re-attached to its container. If that last entry is null,
        // nothing is attached, because null entries still overwrite the variable during the loop.
        if (layers != null && layers.getContainer() != null) {
            layers.getContainer().attachLayer(layers);
        }
    }

    /**
     * Falls back to the first child's container only when the group has none of its own and the
     * first entry is non-null. An empty list yields null.
     */
    public RenderContext getContainer() {
        RenderContext container = super.getContainer();
        if (container == null && getLayerData().getLayers().size() > 0
                && getLayerData().getLayers().get(0) != null) {
            container = getLayerData().getLayers().get(0).getContainer();
        }
        return container;
    }

    public void removeLayer(LayerBase layer) {
        getLayerData().removeLayer(layer);
    }
}
