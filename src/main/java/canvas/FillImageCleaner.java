/*
 * Strips placeholder fill images from a design document in place and returns the same instance. It
 * counts how many were cleared by walking the address layer and every top-level layer, recursing
 * through groups.
 */
package canvas;

import androidx.annotation.NonNull;
import design.model.DesignDocument;
import io.reactivex.functions.Function;
import app.layer.ImageLayer;
import model.GroupData;
import model.ImageStyle;

public class FillImageCleaner implements Function<DesignDocument, DesignDocument> {

    @Override
    public DesignDocument apply(@NonNull DesignDocument designDocument) throws Exception {

        clearCanvasFillImages(designDocument);

        return designDocument;
    }

    /**
     * 移除占位图
     */
    public int clearFillImages(ImageStyle layer) {

        if (layer == null) return 0;

        if (layer instanceof ImageLayer && ((ImageLayer) layer).isFillImage()) {

            layer.setContentValue(null);

            return 1;

        } else if (layer instanceof GroupData) {

            int count = 0;

            for (ImageStyle item : ((GroupData) layer).getLayers()) {

                count += clearFillImages(item);
            }

            return count;
        }

        return 0;
    }

    public int clearCanvasFillImages(DesignDocument designDocument) {

        if (designDocument == null) return 0;

        int count = clearFillImages(designDocument.getAddress());

        for (ImageStyle layer : designDocument.getLayers()) {

            count += clearFillImages(layer);
        }

        return count;
    }
}
