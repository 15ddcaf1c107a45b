/*
 * An image layer whose property is "background". The sized constructors place it at the origin
 * with the given width and height.
 */
package app.layer;

import android.text.TextUtils;

public class BackgroundLayer extends ImageLayer {
    private static final long serialVersionUID = -6328327527026782670L;

    public BackgroundLayer() {
        super("background");
    }

    public BackgroundLayer(float w, float h) {
        super("background");
        setProperty("background");
        resize(0, 0, w, h);
    }

    public BackgroundLayer(ImageLayer layer, float w, float h) {
        super("background", layer);
        this.resize(0, 0, w, h);
        // A property copied from the source layer is kept, and it falls back to "background" only
        // when empty.
        if (TextUtils.isEmpty(getProperty()))
            setProperty("background");
    }

    @Override
    public String getSubname() {
        return "背景层";
    }
}
