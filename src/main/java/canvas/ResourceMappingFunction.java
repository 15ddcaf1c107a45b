/*
 * Applies a nested string mapping to a design document by handing both to LayerUtils.applyParams
 * and returning whatever it returns. The mapping is a public field, so it can be replaced between
 * calls.
 */
package canvas;

import androidx.annotation.NonNull;
import design.model.DesignDocument;
import io.reactivex.functions.Function;
import app.render.LayerUtils;

import java.util.HashMap;

public class ResourceMappingFunction implements Function<DesignDocument, DesignDocument> {

    public HashMap<String, HashMap<String, String>> mapping;

    public ResourceMappingFunction(HashMap<String, HashMap<String, String>> mapping) {
        this.mapping = mapping;
    }

    @Override
    public DesignDocument apply(@NonNull DesignDocument designDocument) throws Exception {
        return LayerUtils.applyParams(designDocument, mapping);
    }
}
