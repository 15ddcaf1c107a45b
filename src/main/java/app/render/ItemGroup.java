/*
 * Manages a layer that owns an ordered list of child layers built from the group data's styles.
 * recomputeBounds keeps the group data's style list and its box in step with the children, and
 * children's coordinates are relative to the group's own corner. Drawing, attach, detach, reset
 * and index updates are passed down to each child. Hit testing turns the point into the group's
 * unrotated local frame and tests children from the top of the stack down. Insert, remove, group
 * and ungroup edits record a ChangeEvent when the group is attached and getIndex() is 1, then
 * notify the container through addLayers and mark it dirty through attachLayer.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import app.media.MediaUtils;
import model.GroupData;
import model.ImageStyle;
import history.ChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ItemGroup<T extends GroupData> extends LayerBase<T> implements RenderContext, LayerContainer {
    /**
     * Order is stacking order: later entries draw over earlier ones and are hit-tested first. Most
     * loops skip null entries, but the constructor never adds one.
     */
    public final List<LayerBase> children = new ArrayList<>();

    /**
     * -1 means nothing is selected; only hitTest assigns it, and readers range-check it before
     * use.
     */
    public int selectedIndex = -1;

    public ItemGroup(@NonNull T data) {
        super(data);
        children.clear();
        for (ImageStyle style : data.getLayers()) {
            // A style for which createLayer returns null gets no child, and recomputeBounds then
            // rebuilds the data's style list from the children, so that style is dropped unless no
            // child was created at all.
            LayerBase base = LayerUtils.createLayer(style);
            if (base != null) {
                children.add(base);
            }
        }
        recomputeBounds();
    }

    public LayerBase getDeepSelected() {
        return getSelected(true);
    }

    public LayerBase getSelected(boolean deep) {
        if (selectedIndex < 0 || selectedIndex >= children.size()) {
            return null;
        }
        LayerBase child = children.get(selectedIndex);
        // A nested group with no selection of its own yields null here, not the nested group
        // itself.
        if (deep && child != null && child instanceof ItemGroup) {
            return ((ItemGroup) child).getSelected(deep);
        }
        return child;
    }

    public List<LayerBase> getChildren() {
        return children;
    }

    @Override
    public void drawContent(Canvas canvas, boolean shouldSave, T data, Paint paint, Map<String, String> params) {
        // Children draw in list order, so the last child ends up on top.
        for (LayerBase child : children) {
            if (child == null) {
                continue;
            }
            child.draw(canvas, shouldSave, true, params);
        }
    }

    @Override
    public boolean hitTest(float x, float y, Map<String, String> params) {
        // Cleared first so that a miss, or a hit on the group with no child under the point,
        // leaves nothing selected.
        selectedIndex = -1;

        boolean result = super.hitTest(x, y, params);
        if (!result) {
            return false;
        }
        ImageStyle style = getLayerData();

        // Rotates the point by minus the group's rotation about the group's center. For example, a
        // group at 0,0 of size 100x100 rotated 90 degrees maps the point 100,50 (diff 50,0; sin
        // -1, cos 0) to 50,0 in local space.
        double rotation_radians = Math.toRadians(-style.getRotation());
        float left_rotation_sin = (float) Math.sin(rotation_radians);
        float left_rotation_cos = (float) Math.cos(rotation_radians);

        final float center_x = style.getW() / 2;
        final float center_y = style.getH() / 2;

        float diff_x = x - style.getX() - center_x;
        float diff_y = y - style.getY() - center_y;

        final float p_x = diff_x * left_rotation_cos - diff_y * left_rotation_sin + center_x;   // x in image rect
        final float p_y = diff_x * left_rotation_sin + diff_y * left_rotation_cos + center_y;    // y in image rect

        // Walks from the top of the stack down, so the topmost child under the point is selected.
        // The method still returns true when no child is hit, because the group's own box was hit.
        for (int i = children.size() - 1; i >= 0; i--) {
            LayerBase layer = children.get(i);
            if (layer == null) {
                continue;
            }
            if (layer.hitTest(p_x, p_y, params)) {
                selectedIndex = i;
                break;
            }
        }
        return true;
    }

    @Override
    public void attach(RenderContext container) {
        super.attach(container);
        for (LayerBase layer : children) {
            if (layer == null) {
                continue;
            }
            // Only children without a container are attached, so a child already attached
            // elsewhere is left alone.
            if (layer.getContainer() == null) {
                layer.attach(this);
            }
        }
    }

    @Override
    public void detach(RenderContext container) {
        for (LayerBase layer : children) {
            if (layer == null) {
                continue;
            }
            if (layer.getContainer() != null) {
                layer.detach(this);
            }
        }
        super.detach(container);
    }

    @Override
    public void updateIndex(String indexPath, int index) {
        for (LayerBase layer : children) {
            if (layer == null) {
                continue;
            }
            // Children are updated before the group itself; detach likewise releases children
            // before calling super.
            layer.updateIndex(indexPath, index);
        }
        super.updateIndex(indexPath, index);
    }

    @Override
    public boolean applyContent(String content) {
        return false;
    }

    /**
     * rotation and extraRotation act as the new width and height here. Children are rescaled only
     * when either axis changes by more than 0.0001.
     */
    @Override
    public void resize(float dx, float dy, float rotation, float extraRotation) {
        // The scale is the new size over the old one, so it must be read before super.resize
        // changes the data. For example, a width going from 200 to 100 gives x_scale 0.5, and each
        // child's style is scaled and reset.
        float x_scale = rotation / ((GroupData) getLayerData()).getW();
        float y_scale = extraRotation / ((GroupData) getLayerData()).getH();
        if (Math.abs(1 - x_scale) > 0.0001 || Math.abs(1 - y_scale) > 0.0001) {
            for (LayerBase layer : children) {
                if (layer == null) {
                    continue;
                }
                layer.getLayerData().scale(x_scale, y_scale);
                layer.reset();
            }
        }
        super.resize(dx, dy, rotation, extraRotation);
    }

    @Override
    public void setAlpha(float alpha) {
        // Clamps to 0..1, so 1.4 becomes 1. The group is reset and redrawn only when the stored
        // alpha changes by more than 0.0001.
        alpha = Math.max(0, Math.min(alpha, 1));
        if (Math.abs(alpha - ((GroupData) getLayerData()).getAlpha()) > 0.0001) {
            ((GroupData) getLayerData()).setAlpha(alpha);
            reset();
            markDirty(true);
        }
    }

    @Override
    public void addLayers(LayerBase ...layers) {
        // The arguments are ignored and this group is passed up, so when the container is another
        // ItemGroup the call keeps climbing the chain.
        if (getContainer() == null || !(getContainer() instanceof LayerContainer)) {
            return;
        }
        ((LayerContainer) getContainer()).addLayers(this);
    }

    @Override
    public boolean removeLayers(LayerBase ...layers) {
        boolean result = false;

        if (layers == null || layers.length < 1) {
            return false;
        }

        List<ChangeEvent.ChangeRecord> records = new ArrayList<>();
        // result turns true for any non-empty argument, even if no layer is found. A change record
        // is kept only when attached with getIndex() equal to 1, and it holds the index at the
        // moment of removal.
        for (int i = layers.length - 1; i >= 0; i--) {
            result = true;
            LayerBase layer = layers[i];
            int index = layer == null ? -1 : children.indexOf(layer);
            if (index >= 0) {
                children.remove(index);
                layer.detach(this);

                if (getContainer() != null && getIndex() == 1) {
                    records.add(new ChangeEvent.ChangeRecord(index, layer.getResolvedData()));
                }
            }
        }
        recomputeBounds();

        if (records.size() > 0) {
            applyStyle(ChangeEvent.obtain("remove", records));
        }

        addLayers(layers);
        // Safe to index 0 because an empty or null array returned earlier.
        attachLayer(layers[0]);
        return result;
    }

    @Override
    public boolean containsLayer(ItemGroup layer) {
        int index = layer == null ? -1 : children.indexOf(layer);
        if (index < 0) {
            return false;
        }

        layer.detach(this);

        children.remove(layer);
        List<LayerBase> list = layer.getChildren();
        // walk backwards so inserting at the same index keeps the original order
        for (int i = list.size() - 1; i >= 0; i--) {
            LayerBase child = list.get(i);
            layer.applyTransform(child);
            if (getContainer() != null) {
                child.attach(this);
            }
            children.add(index, child);
        }
        addLayers(layer);
        attachLayer(layer);
        return true;
    }

    @Override
    public int getLayerCount() {
        return children.size();
    }

    @Override
    public int indexOfLayer(@NonNull LayerBase layer) {
        return children.indexOf(layer);
    }

    @Override
    public ItemGroup findLayers(LayerBase ...layers) {
        if (layers == null || layers.length < 2) {
            return null;
        }
        List<IndexedItem> list = new ArrayList<>();
        for (LayerBase child : layers) {
            int index = children.indexOf(child);
            if (index >= 0) {
                list.add(new IndexedItem(index, child));
                child.detach(this);
            }
        }
        if (list.size() < 1) {
            return null;
        }
        // Sorting by index keeps the original stacking order inside the new group. The lowest
        // index stays valid after the removals because nothing below it moves.
        Collections.sort(list);
        int index = list.get(0).getGroupIndex();
        ItemGroup layer = new ItemGroup(new GroupData());
        List<LayerBase> insert = new ArrayList<>();
        for (IndexedItem item : list) {
            LayerBase layerBase = item.getItem();
            children.remove(layerBase);
            insert.add(layerBase);
        }
        // insertLayers with -1 appends, and its recomputeBounds moves the new group's corner to
        // the children's bounding box and makes their coordinates relative to it.
        layer.insertLayers(-1, insert.toArray(new LayerBase[insert.size()]));

        if (getContainer() != null) {
            layer.attach(this);
        }
        children.add(index, layer);
        addLayers(layer);
        attachLayer(layer);

        return layer;
    }

    @Override
    public void attachLayer(LayerBase layer) {
        markDirty(true);
    }

    /**
     * Packs index*100+subIndex into a single sort key, so index 3 with subIndex 2 gives 302, and
     * getGroupIndex returns 302/100 = 3. Decoding holds only while subIndex stays within 0..99.
     */
    public static class IndexedItem implements Comparable<IndexedItem> {
        public final int index;

        public final LayerBase item;

        public IndexedItem(int index, LayerBase item) {
            this(index, item, 0);
        }

        public IndexedItem(int index, LayerBase item, int subIndex) {
            // index -1 sorts after every real index; subIndex orders within the same index
            if (index == -1) {
                // Index -1 becomes 9999900, which sorts after any real index, and getGroupIndex
                // maps it back to -1.
                index = 99999;
            }
            this.index = index * 100 + subIndex;
            this.item = item;
        }

        @Override
        public int compareTo(IndexedItem another) {
            return this.index - another.index;
        }

        public int getGroupIndex() {
            int result = index / 100;
            return result == 99999 ? -1 : result;
        }

        public LayerBase getItem() {
            return item;
        }
    }

    @Override
    public boolean relationMatches(String relation, String targetLayerId) {
        boolean result = false;
        // Every child is asked, with no early exit, so all matching children see the call; the
        // result is true if any one matched.
        for (LayerBase layer : children) {
            if (layer.relationMatches(relation, targetLayerId)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public List<LayerBase> getLayers(boolean deepCopy) {
        // The copy is a new list holding the same child objects, while false returns the live list
        // that edits here change.
        if (deepCopy) {
            return new ArrayList<>(children);
        } else {
            return children;
        }
    }

    @Override
    public float getAlpha() {
        return ((GroupData) getLayerData()).getAlpha();
    }

    @Override
    public boolean insertLayers(int index, LayerBase ...layers) {
        if (layers == null || layers.length < 1) {
            return false;
        }
        List<ChangeEvent.ChangeRecord> records = new ArrayList<>();
        // An out-of-range index, including -1, appends at the end.
        if (index < 0 || index > children.size()) {
            index = children.size();
        }
        // Inserting backwards at one index keeps argument order: a and b at index 1 end up as a at
        // 1 and b at 2. The records are prepended so that they too follow argument order. Null
        // layers and layers already present are skipped.
        for (int i = layers.length - 1; i >= 0; i--) {
            LayerBase layer = layers[i];
            if (layer != null && !children.contains(layer)) {
                layer.attach(this);
                children.add(index, layer);

                if (getContainer() != null && getIndex() == 1) {
                    records.add(0, new ChangeEvent.ChangeRecord(index, layer.getResolvedData()));
                }
            }
        }
        recomputeBounds();

        if (records.size() > 0) {
            applyStyle(ChangeEvent.obtain("add", records).param(getIndexPath()));
        }
        addLayers(layers);
        attachLayer(layers[0]);

        return false;
    }

    @Override
    public boolean moveLayer(int fromIndex, int toIndex) {
        // Swaps the two entries rather than shifting, so moving 0 to 3 in a,b,c,d gives d,b,c,a.
        // The event is recorded before the swap.
        if (fromIndex < 0 || toIndex < 0 || fromIndex >= children.size() || toIndex >= children.size()) {
            return false;
        }

        if (getContainer() != null && getIndex() == 1) {
            applyStyle(ChangeEvent.obtain("move", Integer.valueOf(fromIndex), Integer.valueOf(toIndex)));
        }

        Collections.swap(children, fromIndex, toIndex);
        markDirty(true);
        return true;
    }

    @Override
    public void reset() {
        // Children are reset before the group itself.
        for (LayerBase layer : children) {
            if (layer == null) {
                continue;
            }
            layer.reset();
        }
        super.reset();
    }

    /**
     * Returns the directly selected child's unrotated box in view units plus its rotation for the
     * caller to apply. For example, scale 2, position_x 5, child x 10 and width 30 give left 25
     * and right 85.
     */
    public float getSelectedBounds(float position_x, float position_y, float scale, RectF bounds) {
        if (bounds == null) {
            return 0.0F;
        }
        LayerBase selected = getSelected(false);
        if (selected == null) {
            bounds.setEmpty();
            return 0.0F;
        }
        bounds.set(0.0F, 0.0F, selected.getLayerData().getW() * scale, selected.getLayerData().getH() * scale);
        bounds.offset(position_x + (selected.getLayerData().getX() * scale), position_y + (selected.getLayerData().getY() * scale));
        return selected.getLayerData().getRotation();
    }

    /**
     * Rebuilds the data's style list in child order and unions each child's rotated bounds. Nested
     * groups are recomputed first, so their updated boxes are the ones measured.
     */
    public void recomputeBounds() {
        if (children == null || children.size() <= 0) {
            return;
        }
        ((GroupData) getLayerData()).getLayers().clear();
        float min_x = Float.MAX_VALUE;
        float min_y = Float.MAX_VALUE;
        float max_x = -Float.MAX_VALUE;
        float max_y = -Float.MAX_VALUE;
        for (LayerBase layer : children) {
            ImageStyle style = layer == null ? null : layer.getLayerData();
            if (style == null) {
                continue;
            }
            ((GroupData) getLayerData()).getLayers().add(style);
            if (layer instanceof ItemGroup) {
                ItemGroup group = (ItemGroup) layer;
                group.recomputeBounds();
            }
            RectF rf = MediaUtils.rotatedBounds(style.getX(), style.getY(), style.getW(), style.getH(), style.getRotation());
            min_x = Math.min(rf.left, min_x);
            min_y = Math.min(rf.top, min_y);
            max_x = Math.max(rf.right, max_x);
            max_y = Math.max(rf.bottom, max_y);
        }
        // Reached when every child lacked a style, and the group box is then left unchanged.
        if (min_x >= Float.MAX_VALUE || min_y >= Float.MAX_VALUE || max_x <= -Float.MAX_VALUE || max_y <= -Float.MAX_VALUE) {
            return;
        }

        // Moves the group by the union's minimum corner and shifts the children back by the same
        // amount, so their bounds start at 0,0. For example, children spanning x -10..90 in a
        // group at x 100 give a group at x 90, width 100, with children at 0..100.
        if (Math.abs(min_x) > 0.001 || Math.abs(min_y) > 0.001 || Math.abs(max_x - min_x - ((GroupData) getLayerData()).getW()) > 0.001 || Math.abs(max_y - min_y - ((GroupData) getLayerData()).getH()) > 0.001) {
            ((GroupData) getLayerData()).resize(((GroupData) getLayerData()).getX() + min_x, ((GroupData) getLayerData()).getY() + min_y, max_x - min_x, max_y - min_y);
            for (LayerBase layer : children) {
                if (layer == null) {
                    continue;
                }
                layer.getLayerData().offset(-min_x, -min_y);
            }
        }
    }

    /**
     * Folds this group's alpha, rotation and position into a child so it keeps its on-screen place
     * outside the group. Alpha values multiply, so 0.5 and 0.8 give 0.4, and rotation angles add.
     */
    public void applyTransform(@NonNull LayerBase layer) {
        ImageStyle style = getLayerData();
        ImageStyle lsd = layer.getLayerData();
        float alpha = lsd.getAlpha() * style.getAlpha();
        lsd.setAlpha(alpha);

        float rotation = lsd.getRotation() + style.getRotation();
        lsd.setRotation(rotation);

        if (Math.abs(style.getRotation()) < 0.01) {
            lsd.offset(style.getX(), style.getY());
        } else {
            // fx and fy are the child's center offset from the group's center; it is passed to
            // rotatePoint with the group's rotation and then turned back into a corner position.
            float dx = style.getW() / 2f - lsd.getW() / 2f;
            float dy = style.getH() / 2f - lsd.getH() / 2f;
            float fx = lsd.getX() - dx;
            float fy = lsd.getY() - dy;
            float[] xy = MediaUtils.rotatePoint(fx, fy, style.getRotation());
            lsd.setX(style.getX() + xy[0] + dx);
            lsd.setY(style.getY() + xy[1] + dy);
        }
        layer.reset();
    }

    public boolean containsChild(LayerBase layer) {
        if (layer == null) {
            return false;
        }
        return children.contains(layer);
    }

    public boolean ungroup() {
        RenderContext owner = getContainer();
        if (owner != null && owner instanceof LayerContainer) {
            ((LayerContainer) owner).containsLayer(this);
            return true;
        }
        return false;
    }

    @Override
    public T getResolvedData() {
        GroupData data = (GroupData) super.getResolvedData();

        // Replaces the style list with each child's resolved data, which recurses through nested
        // groups, before computeGroupSize runs on the result.
        data.getLayers().clear();
        for (LayerBase layer : children) {
            data.getLayers().add(layer.getResolvedData());
        }

        data.computeGroupSize();

        return (T) data;
    }
}
