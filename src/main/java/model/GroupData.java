package model;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Stand-in (written for the build): the data of a layer group. Its children are stored with positions relative
 * to the group's box, so moving the group moves them along; scaling the group scales them too.
 */
public class GroupData extends ImageStyle {
    private static final long serialVersionUID = -2419350370856327761L;

    @SerializedName("l")
    private ArrayList<ImageStyle> layers;

    public GroupData() {
        super("group");
    }

    public ArrayList<ImageStyle> getLayers() {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        return layers;
    }

    public void setLayers(ArrayList<ImageStyle> layers) {
        this.layers = layers;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && layers != null && layers.size() > 0;
    }

    /**
     * Fits the group's box to the rotated bounds of its children: the box moves by the children's top-left
     * corner and the children move back by it, so nothing moves on the page.
     */
    public void computeGroupSize() {
        RectF all = null;
        Matrix m = new Matrix();
        for (ImageStyle child : getLayers()) {
            if (child == null) continue;
            RectF r = new RectF(child.getX(), child.getY(), child.getX() + child.getW(), child.getY() + child.getH());
            m.setRotate(child.getRotation(), r.centerX(), r.centerY());
            m.mapRect(r);
            if (all == null) all = r;
            else all.union(r);
        }
        if (all == null) return;
        resize(getX() + all.left, getY() + all.top, all.width(), all.height());
        for (ImageStyle child : getLayers()) {
            if (child != null) child.offset(-all.left, -all.top);
        }
    }

    @Override
    public void scale(float sx, float sy) {
        super.scale(sx, sy);
        for (ImageStyle child : getLayers()) {
            if (child != null) child.scale(sx, sy);
        }
    }
}
