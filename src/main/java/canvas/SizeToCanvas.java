/*
 * Builds an empty design document from a two-element size array of width then height, such as
 * {1080, 1920}. Any other length, or a value below 1, is rejected.
 */
package canvas;

import androidx.annotation.NonNull;
import design.model.DesignDocument;
import io.reactivex.functions.Function;

public class SizeToCanvas implements Function<int[], DesignDocument> {

    @Override
    public DesignDocument apply(@NonNull int[] size) throws Exception {

        if (size == null || size.length != 2 || size[0] < 1 || size[1] < 1)
            throw new Exception("Size is invalid!");

        DesignDocument designDocument = new DesignDocument();

        designDocument.setWidth(size[0]);
        designDocument.setHeight(size[1]);

        return designDocument;
    }
}
