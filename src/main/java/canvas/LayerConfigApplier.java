/*
 * Applies portrait configurations to a document in order. Existing portrait layers are updated
 * with one config each, and any configs left over become new portrait layers appended to the
 * document.
 */
package canvas;

import design.model.DesignDocument;
import io.reactivex.functions.Function;
import app.layer.PortraitLayer;
import app.style.ImageStyle;

public class LayerConfigApplier implements Function<DesignDocument, DesignDocument> {

    public final ImageStyle[] layerConfigs;

    public LayerConfigApplier(ImageStyle... configs) {
        this.layerConfigs = configs;
    }

    @Override
    public DesignDocument apply(DesignDocument drawingBean) throws Exception {

        // With a null or empty config array, the document passes through unchanged.
        if (null == layerConfigs || layerConfigs.length < 1) return drawingBean;

        int layerConfigIndex = 0;

        // 先按顺序更新已有的人像图层
        for (model.ImageStyle layer : drawingBean.getLayers()) {

            if (null == layer) continue;

            if (layer instanceof PortraitLayer) {

                ((PortraitLayer) layer).update(layerConfigs[layerConfigIndex]);

                layerConfigIndex += 1;

                // Stops once every config is used. With 2 configs and 3 portrait layers, the third
                // layer is left untouched; with 3 configs and 2 layers, index 2 is left for the
                // loop below.
                if (layerConfigIndex >= layerConfigs.length) {
                    break;
                }
            }
        }

        // 剩余的配置追加为新图层
        for (int i = layerConfigIndex, len = layerConfigs.length; i < len; i++) {

            ImageStyle config = layerConfigs[i];

            PortraitLayer layer = new PortraitLayer();

            // New layers are centred horizontally and sit on the bottom edge: a 1000×800 canvas
            // with a 400×300 config gives x 300 and y 500.
            layer.resize(
                    (drawingBean.getWidth() - config.getWidth()) / 2,
                    drawingBean.getHeight() - config.getHeight(),
                    config.getWidth(),
                    config.getHeight()
            );

            layer.setUri(config.getUri().toString());
            layer.setFace_borders(config.getBorders());

            drawingBean.getLayers().add(layer);
        }

        return drawingBean;
    }

}
