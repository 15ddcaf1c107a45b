package model;

import app.render.LayerBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (written for the build): the data of a temporary multi-selection (GroupLayer). It holds the selected
 * layers themselves (not serialised); its box is the bounds of their boxes, and moving it moves them.
 */
public class GroupContent extends ImageStyle {
    private static final long serialVersionUID = 6013386236154432171L;

    private final transient List<LayerBase> layers = new ArrayList<>();

    public GroupContent(List<LayerBase> layers) {
        super("selection");
        if (layers != null) {
            this.layers.addAll(layers);
        }
        computeBounds();
    }

    public List<LayerBase> getLayers() {
        return layers;
    }

    public void addLayer(LayerBase layer) {
        if (layer != null && !layers.contains(layer)) {
            layers.add(layer);
            computeBounds();
        }
    }

    public void removeLayer(LayerBase layer) {
        if (layers.remove(layer)) {
            computeBounds();
        }
    }

    @Override
    public boolean isValid() {
        return layers.size() > 0;
    }

    @Override
    public void offset(float dx, float dy) {
        super.offset(dx, dy);
        for (LayerBase layer : layers) {
            if (layer == null) continue;
            layer.getLayerData().offset(dx, dy);
            layer.reset();
        }
    }

    private void computeBounds() {
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        for (LayerBase layer : layers) {
            if (layer == null) continue;
            ImageStyle s = layer.getLayerData();
            l = Math.min(l, s.getX());
            t = Math.min(t, s.getY());
            r = Math.max(r, s.getX() + s.getW());
            b = Math.max(b, s.getY() + s.getH());
        }
        if (l <= r && t <= b) {
            resize(l, t, r - l, b - t);
        }
    }
}
