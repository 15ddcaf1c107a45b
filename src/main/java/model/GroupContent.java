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

    private transient List<LayerBase> layers = new ArrayList<>();

    public GroupContent(List<LayerBase> layers) {
        super("selection");
        if (layers != null) {
            this.layers.addAll(layers);
        }
        computeBounds();
    }

    /**
     * A serialised copy comes back without layers (they are not serialisable) and starts with an empty list.
     */
    public List<LayerBase> getLayers() {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        return layers;
    }

    public void addLayer(LayerBase layer) {
        if (layer != null && !getLayers().contains(layer)) {
            layers.add(layer);
            computeBounds();
        }
    }

    public void removeLayer(LayerBase layer) {
        if (getLayers().remove(layer)) {
            computeBounds();
        }
    }

    @Override
    public boolean isValid() {
        return getLayers().size() > 0;
    }

    @Override
    public void offset(float dx, float dy) {
        super.offset(dx, dy);
        for (LayerBase layer : getLayers()) {
            if (layer == null) continue;
            layer.getLayerData().offset(dx, dy);
            layer.reset();
        }
    }

    private void computeBounds() {
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        for (LayerBase layer : getLayers()) {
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
