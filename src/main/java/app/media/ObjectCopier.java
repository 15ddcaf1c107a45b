/*
 * Copies layer style data and layers. A GroupContent is rebuilt from copies of each child layer,
 * and any other style goes through MediaUtils.deepCopy. copyLayer wraps a copied style in a new
 * layer via LayerUtils.createLayer, so deepCopy and copyLayer call each other for nested groups.
 */
package app.media;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import model.GroupContent;
import model.ImageStyle;
import app.render.LayerBase;
import app.render.LayerUtils;

public class ObjectCopier {
    /**
     * 对象拷贝
     */
    public static <T extends ImageStyle> T deepCopy(T shapeInfo) {
        if (shapeInfo != null) {
            if (shapeInfo instanceof GroupContent) {
                List<LayerBase> outLayers = new ArrayList<>();
                List<LayerBase> inLayers = ((GroupContent) shapeInfo).getLayers();
                for (LayerBase layer : inLayers) {
                    LayerBase inLayer = copyLayer(layer);
                    // A child whose copy comes back null is left out of the new group.
                    if (inLayer != null) {
                        outLayers.add(inLayer);
                    }
                }
                shapeInfo = (T) new GroupContent(outLayers);
            } else {
                shapeInfo = MediaUtils.deepCopy(shapeInfo);
            }
            // A non-empty name gets "复制" appended once, while an empty name or one already
            // containing it is kept; "Star" becomes "Star复制", and copying that again stays
            // "Star复制".
            shapeInfo.setName(!TextUtils.isEmpty(shapeInfo.getName()) && !shapeInfo.getName().contains("复制") ?
                    (shapeInfo.getName() + "复制") : shapeInfo.getName());
        }
        return shapeInfo;
    }

    /**
     * 图层克隆
     */
    public static <T extends LayerBase> T copyLayer(T layer) {
        if (layer != null) {
            layer = (T) LayerUtils.createLayer(deepCopy(layer.getLayerData()));
        }
        return layer;
    }
}
