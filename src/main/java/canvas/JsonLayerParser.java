/*
 * Wraps a single parsed layer in a new design document whose size is the layer's width and height,
 * producing the same document type as a full canvas parse. Null, empty, unparsable or invalid
 * layer content throws.
 */
package canvas;

import androidx.annotation.NonNull;
import com.google.gson.Gson;
import design.model.DesignDocument;
import app.edit.SharedCache;
import io.reactivex.functions.Function;
import model.GroupData;
import model.ImageStyle;
import parser.JsonParser;

import org.json.JSONObject;

public class JsonLayerParser implements Function<String, DesignDocument> {

    @Override
    public DesignDocument apply(@NonNull String content) throws Exception {

        if (null == content || content.isEmpty()) throw new Exception("Content cannot be empty!");

        ImageStyle layer = SharedCache.obtain(JsonParser.class).parseLayer(new JSONObject(content), new Gson());

        if (null == layer || !layer.isValid()) throw new Exception("Invalid layer content!");

        DesignDocument designDocument = new DesignDocument();

        // If the size is fractional, the cast drops the fraction, so a width of 199.7 becomes 199.
        designDocument.setWidth((int) layer.getW());
        designDocument.setHeight((int) layer.getH());

        // A group is unwrapped: its position is reset to the origin, its children become the
        // document's layers, and the group itself is not added.
        if (layer instanceof GroupData) {

            layer.setX(0);
            layer.setY(0);

            designDocument.setLayers(((GroupData) layer).getLayers());

        } else {

            designDocument.getLayers().add(layer);
        }

        return designDocument;
    }
}
