/*
 * Binds a BackgroundLayer to the image layer base without adding behaviour of its own.
 */
package app.render;

import androidx.annotation.NonNull;

import app.layer.BackgroundLayer;

public class ShapeHelper extends ImageLayer<BackgroundLayer> {


    /**
     * @param layer the data layer
     */
    public ShapeHelper(@NonNull BackgroundLayer layer) {
        super(layer);
    }

}
