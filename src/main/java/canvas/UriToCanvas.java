/*
 * Builds a design document sized to an image at a content URI, with that image as its background
 * layer. Only the image's bounds are read, and both the document and the background are sized to
 * them.
 */
package canvas;

import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import app.AppContext;
import design.model.DesignDocument;
import io.reactivex.functions.Function;
import app.layer.BackgroundLayer;

import java.io.InputStream;

public class UriToCanvas implements Function<String, DesignDocument> {

    @Override
    public DesignDocument apply(@NonNull String image) throws Exception {

        if (image == null || image.isEmpty()) throw new Exception("Uri is empty");

        final BitmapFactory.Options options = new BitmapFactory.Options();

        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true; // 只读尺寸

        InputStream stream = AppContext.getContext().getContentResolver().openInputStream(Uri.parse(image));

        try {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
            throw e;
        } finally {

            // The stream is closed whether or not decoding threw; a failure while closing is
            // ignored so it cannot replace the result.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        // When the data is not a decodable image, the bounds are not set to positive values, and
        // this check turns that case into an error.
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new Exception("Uri is not a decodable image");

        DesignDocument designDocument = new DesignDocument();

        designDocument.setWidth(options.outWidth);
        designDocument.setHeight(options.outHeight);

        BackgroundLayer background = new BackgroundLayer(options.outWidth, options.outHeight);

        background.setUri(image);

        designDocument.setBackground(background);

        return designDocument;
    }
}
