/*
 * Preloads the external resources a design document needs into the app caches while reporting
 * progress and a status message, then returns the same document. Loading walks the background, the
 * address layer and each top-level layer, recursing into groups. Each layer type fetches its own
 * kind of resource: images and QR logos by URI, shapes and image shades as raw data, and text as a
 * font key.
 */
package canvas;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import app.cache.FontCacheEngine;
import app.cache.RawCacheEngine;
import app.cache.UriCacheEngine;
import app.loader.CacheManager;
import app.AppContext;
import design.model.DesignDocument;
import app.layer.ImageLayer;
import app.layer.QrcodeLayer;
import app.layer.ShapeLayer;
import app.layer.TextStyle;
import model.GroupData;
import model.ImageStyle;
import progress.ProgressPresenter;
import app.style.NamedKey;

import java.util.List;

public class ResourceLoader extends ProgressPresenter<DesignDocument, DesignDocument> {

    @Override
    public DesignDocument apply(@NonNull DesignDocument designDocument) throws Exception {

        // Any exception here is swallowed, so the document is returned even when loading throws,
        // and progress reaches 100 only when loading finishes without throwing.
        try {
            loadCanvasResources(designDocument);
            setProgress(100);
        } catch (Exception e) {
            // Ignore
        }

        return designDocument;
    }

    /**
     * URIs containing this marker are treated as local and skipped by the loaders below.
     */
    public final boolean isLocalResource(String uri) {
        return uri != null && uri.contains("_&%");
    }

    public final boolean loadCanvasResources(DesignDocument designDocument) {

        if (designDocument == null) return true;

        boolean canvasReady = true;

        setMessage(AppContext.getString(cn.quavatro.drawing.R.string.string_load_resource_begin));

        // The results for the background and address layers are not folded into the returned flag;
        // only top-level layers affect it.
        loadLayerResources(designDocument.getBackground());
        loadLayerResources(designDocument.getAddress());

        final List<ImageStyle> layers = designDocument.getLayers();
        final int layerSize = layers.size();

        for (int i = 0; i < layerSize; i++) {

            if (!loadLayerResources(layers.get(i))) {
                canvasReady = false;
            }

            // Progress is reported after each layer using that layer's start index, so with 4
            // layers it reads 0, 25, 50, 75; apply sets 100 afterwards.
            setProgress(i * 100 / layerSize);
        }

        return canvasReady;
    }

    /**
     * 预加载图层用到的资源，有资源未能加载时返回 false
     */
    public final boolean loadLayerResources(ImageStyle layer) {

        if (null == layer) return true;

        if (layer instanceof ImageLayer && !TextUtils.isEmpty(((ImageLayer) layer).getUri()) && !isLocalResource(((ImageLayer) layer).getUri())) {

            // The shade is requested from the raw cache, but its result does not decide readiness;
            // only the main URI does.
            if (!isLocalResource(((ImageLayer) layer).getShade())) {

                CacheManager.getCache(RawCacheEngine.class).getResource(((ImageLayer) layer).getShade());
            }

            if (CacheManager.getCache(UriCacheEngine.class).getResource(((ImageLayer) layer).getUri()) == null) {

                return false;
            }

        } else if (layer instanceof TextStyle) {

            NamedKey font = ((TextStyle) layer).getFont();

            if (font != null && !TextUtils.isEmpty(font.getKey())) {

                if (CacheManager.getCache(FontCacheEngine.class).getResource(font.getKey()) == null) {

                    return false;
                }
            }

        } else if (layer instanceof ShapeLayer && !TextUtils.isEmpty(((ShapeLayer) layer).getUri()) && !isLocalResource(((ShapeLayer) layer).getUri())) {

            if (CacheManager.getCache(RawCacheEngine.class).getResource(((ShapeLayer) layer).getUri()) == null) {
                return false;
            }

        } else if (layer instanceof QrcodeLayer && !TextUtils.isEmpty(((QrcodeLayer) layer).getLogo_uri()) && !isLocalResource(((QrcodeLayer) layer).getLogo_uri())) {

            if (CacheManager.getCache(UriCacheEngine.class).getResource(((QrcodeLayer) layer).getLogo_uri()) == null) {
                return false;
            }

        } else if (layer instanceof GroupData) {

            boolean canvasReady = true;

            List<ImageStyle> layers = ((GroupData) layer).getLayers();
            int len = layers.size();

            // Every child is still visited after a failure so that all resources get requested,
            // and the group fails if any child failed.
            for (int i = 0; i < len; i++) {

                if (!loadLayerResources(layers.get(i))) {

                    canvasReady = false;
                }
            }

            return canvasReady;
        }


        return true;
    }
}
