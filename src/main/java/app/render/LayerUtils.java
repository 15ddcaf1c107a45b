/*
 * Static helpers over the design model. createLayer maps each ImageStyle subtype to its LayerBase
 * subclass. The other methods walk a DesignDocument, covering the address, the background and each
 * top-level layer, and recurse into GroupData children first. Each layer's property name is used
 * as the key to apply parameter maps, to consume replacement values from lists, or to collect
 * distinct content values.
 */
package app.render;

import android.text.TextUtils;

import design.model.DesignDocument;
import app.edit.SharedCache;
import app.export.BitmapLoader;
import textlayout.TextLayout;
import app.layer.BackgroundLayer;
import app.layer.CustomShapeLayer;
import app.layer.ImageLayer;
import app.layer.PortraitLayer;
import app.layer.QrcodeLayer;
import app.layer.ShapeLayer;
import app.layer.TextStyle;
import app.media.ParseUtils;
import model.GroupContent;
import model.GroupData;
import model.ImageStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图层实体生产车间
 */
public class LayerUtils {

    /**
     * 根据参数修改绘图设计
     */
    public static DesignDocument applyParams(DesignDocument model, HashMap<String, HashMap<String, String>> params) {
        // The "_drawing_params" entry is merged into the document's own params, creating the map
        // if needed; every entry is then matched against layer property names.
        if (model == null || params == null || params.isEmpty()) return model;
        if (params.containsKey("_drawing_params")) {
            HashMap<String, String> drawingParams = model.getParams();
            if (drawingParams == null) {
                drawingParams = new HashMap<>();
                model.setParams(drawingParams);
            }
            drawingParams.putAll(params.get("_drawing_params"));
        }
        if (model.getAddress() != null) {
            model.setAddress(applyToLayer(model.getAddress(), params));
        }
        if (model.getBackground() != null) {
            model.setBackground(applyToLayer(model.getBackground(), params));
        }
        ArrayList<ImageStyle> layers = model.getLayers();
        int length = layers == null ? 0 : layers.size();
        for (int i = 0; i < length; i++) {
            // applyToLayer returns the layer it was given, so each slot keeps the same object
            // after being edited in place.
            layers.set(i, applyToLayer(layers.get(i), params));
        }
        return model;
    }

    public static <T extends ImageStyle> T applyToLayer(T layer, HashMap<String, HashMap<String, String>> properties) {
        if (layer == null || properties == null) return layer;
        // Children are updated before the group itself, so a group with its own property also gets
        // its mapping applied.
        if (layer instanceof GroupData) {
            ArrayList<ImageStyle> chds = ((GroupData) layer).getLayers();
            int size = chds.size();
            for (int i = 0; i < size; i++) {
                applyToLayer(chds.get(i), properties);
            }
        }
        String relate = layer.getProperty();
        if (relate == null || relate.isEmpty() || !properties.containsKey(relate)) return layer;
        Map<String, String> mapping = properties.get(relate);
        // An empty mapping leaves the layer untouched.
        if (mapping == null || mapping.size() <= 0) return layer;
        // Keys used: "val" for content, "link", "vi" for visibility, "b" for background, "tc" for
        // text colour and "c" for QR colour; each falls back to the current value through
        // ParseUtils. Text content is re-laid out to fit the box through formatText.
        if (mapping.containsKey("val")) {
            if (layer instanceof TextStyle) {
                layer.setContentValue(formatText((TextStyle) layer, ParseUtils.orDefault(mapping.get("val"), layer.getContentValue())));
            } else {
                layer.setContentValue(ParseUtils.orDefault(mapping.get("val"), layer.getContentValue()));
            }
        }
        if (mapping.containsKey("link")) {
            layer.setLink(ParseUtils.orDefault(mapping.get("link"), layer.getLink()));
        }
        if (mapping.containsKey("vi")) {
            layer.setVisible(ParseUtils.parseBooleanOr(mapping.get("vi"), layer.isVisible()));
        }
        if (mapping.containsKey("b")) {
            layer.setBackground(ParseUtils.parseColorOr(mapping.get("b"), layer.getBackground()));
        }
        if (layer instanceof TextStyle) {
            TextStyle styl = (TextStyle) layer;
            if (mapping.containsKey("tc")) {
                styl.setColor(ParseUtils.parseColorOr(mapping.get("tc"), styl.getColor()));
            }
        }
        if (layer instanceof QrcodeLayer) {
            QrcodeLayer qrcode = (QrcodeLayer) layer;
            if (mapping.containsKey("c")) {
                qrcode.setColor(ParseUtils.parseColorOr(mapping.get("c"), qrcode.getColor()));
            }
        }
        return layer;
    }

    /**
     * 创建单个元素图层
     */
    public static LayerBase createLayer(ImageStyle data) {
        // The instanceof checks run in this order and the first match wins; unknown types give
        // null.
        if (data == null) return null;
        if (data instanceof TextStyle) {
            return new TextElement((TextStyle) data);
        } else if (data instanceof ShapeLayer) {
            return new VectorElement((ShapeLayer) data);
        } else if (data instanceof BackgroundLayer) {
            return new ShapeHelper((BackgroundLayer) data);
        } else if (data instanceof QrcodeLayer) {
            return new QrCodeLayer((QrcodeLayer) data);
        } else if (data instanceof ImageLayer) {
            return new app.render.ImageLayer<>((ImageLayer) data);
        } else if (data instanceof CustomShapeLayer) {
            return new ShapeDrawer((CustomShapeLayer) data);
        } else if (data instanceof PortraitLayer) {
            return new ImageLayer2<>((PortraitLayer) data);
        } else if (data instanceof GroupData) {
            return new ItemGroup<>((GroupData) data);
        } else if (data instanceof GroupContent) {
            return new GroupLayer((GroupContent) data);
        }
        return null;
    }

    /**
     * 创建图层并加入到RenderContext中
     */
    public static LayerBase createAndAttach(ImageStyle data, RenderContext container) {
        // The layer is attached only when both it and the container exist; otherwise an unattached
        // layer, or null, is returned.
        LayerBase layer = createLayer(data);
        if (layer != null && container != null) {
            layer.attach(container);
        }
        return layer;
    }

    /**
     * 将多个图层合并为一个元素GroupLayer
     */
    public static LayerBase combineLayers(List<LayerBase> children) {
        // A single child is returned as itself rather than wrapped in a GroupLayer.
        if (children == null || children.size() < 1) return null;
        if (children.size() == 1) {
            return children.get(0);
        }
        return new GroupLayer(new GroupContent(children));
    }

    /**
     * 替换设计中各图层的内容，返回替换的数量
     */
    public static int countReplaced(DesignDocument doc, String mode, String key, List list) {
        // One shared list is consumed in order: address, then background, then layers. Example
        // with list [a, b] and three matching layers: in "repeat" mode they get a, b, a; in any
        // other mode they get a and b, and the third sees an empty list and is skipped.
        if (doc == null || TextUtils.isEmpty(key) || list == null || list.size() < 1) return 0;
        int count = 0;
        if (doc.getAddress() != null) {
            count += replaceInLayer(doc.getAddress(), mode, key, list);
        }
        if (doc.getBackground() != null) {
            count += replaceInLayer(doc.getBackground(), mode, key, list);
        }
        ArrayList<ImageStyle> layers = doc.getLayers();
        int length = layers == null ? 0 : layers.size();
        for (int i = 0; i < length; i++) {
            count += replaceInLayer(layers.get(i), mode, key, list);
        }
        return count;
    }

    public static <T extends ImageStyle> int replaceInLayer(T layer, String mode, String key, List list) {
        if (layer == null || TextUtils.isEmpty(key) || list == null || list.size() < 1) return 0;
        int count = 0;
        if (layer instanceof GroupData) {
            ArrayList<ImageStyle> chds = ((GroupData) layer).getLayers();
            int size = chds.size();
            for (int i = 0; i < size; i++) {
                count += replaceInLayer(chds.get(i), mode, key, list);
            }
        }
        if (!key.equals(layer.getProperty())) {
            return count;
        }
        // The head item is consumed even if it turns out unusable; a null item ends processing for
        // this layer without counting it.
        Object item = list.remove(0);
        if (item == null) return count;
        Object val = item;
        boolean map = val instanceof Map;
        // Map items supply their "val" entry; any other item is converted with toString.
        if (map) {
            val = ((Map) val).get("val");
        } else {
            val = val.toString();
        }
        if (val == null) {
            return count;
        }
        if (layer instanceof TextStyle) {
            String v = formatText((TextStyle) layer, val.toString());
            val = v;
            layer.setContentValue(v == null ? null : v);
        } else {
            layer.setContentValue(val.toString());
        }
        // For image layers, a map with "focus" and "size" also sets a crop computed for the
        // content size. Any exception there, such as a value of the wrong array type, is
        // swallowed, and the content change still counts.
        if (map && layer instanceof ImageLayer) {
            Map m = (Map) item;
            if (m.containsKey("focus") && m.containsKey("size")) {
                try {
                    ((ImageLayer) layer).setCrop(SharedCache.obtain(BitmapLoader.class).computeFocusRect((int[]) ((Map) item).get("size"), (float[]) ((Map) item).get("focus"), layer.getContentW(), layer.getContentH()));
                } catch (Exception e) {
                }
            }
        }
        count++;
        // Repeat mode appends the resolved value, the formatted text for text layers, not the
        // original item, so a map's focus and size are not reused.
        if ("repeat".equals(mode)) {
            list.add(val);
        }
        return count;
    }

    /**
     * 按属性名依次替换图层内容
     */
    public static <T extends ImageStyle> T replaceAll(T layer, String mode, Map<String, List<String>> values) {
        // Each entry's list is consumed by replaceInLayer, so the caller's lists are changed.
        if (layer == null || values == null || values.size() < 1) return layer;
        for (Map.Entry<String, List<String>> entry : values.entrySet()) {
            replaceInLayer(layer, mode, entry.getKey(), entry.getValue());
        }
        return layer;
    }

    public static String formatText(TextStyle data, String t) {
        // Lays out the text for the layer's content width and height using its size and spacing
        // settings, with 0 as the last argument.
        return SharedCache.obtain(TextLayout.class).layoutTextByMetrics(t, data.getContentW(), data.getContentH(), data.getSize(), data.getLetterSpacing(), data.getLineSpacing(), 0);
    }

    /**
     * 收集设计中各图层属性名对应的内容值
     */
    public static Map<String, List<String>> collectValues(DesignDocument doc) {
        // Only a valid document is read, in the order background, address, then layers. Within
        // each property the values are kept in first-seen order without duplicates.
        Map<String, List<String>> props = new HashMap<>();
        if (doc != null && doc.isValid()) {
            collectValuesInto(doc.getBackground(), props);
            collectValuesInto(doc.getAddress(), props);
            for (ImageStyle item : doc.getLayers()) {
                collectValuesInto(item, props);
            }
        }
        return props;
    }

    public static Map<String, List<String>> collectValuesInto(ImageStyle layer, Map<String, List<String>> props) {
        if (props == null) {
            props = new HashMap<>();
        }
        if (layer == null) return props;
        if (layer instanceof GroupData) {
            ArrayList<ImageStyle> chds = ((GroupData) layer).getLayers();
            int size = chds.size();
            for (int i = 0; i < size; i++) {
                collectValuesInto(chds.get(i), props);
            }
        }
        // Layers without a property name or without content add nothing, although their children
        // were already visited.
        if (TextUtils.isEmpty(layer.getProperty()) || TextUtils.isEmpty(layer.getContentValue())) return props;
        List<String> values = props.get(layer.getProperty());
        if (values == null) {
            values = new ArrayList<>();
            props.put(layer.getProperty(), values);
        }
        if (!values.contains(layer.getContentValue())) {
            values.add(layer.getContentValue());
        }
        return props;
    }
}
