/*
 * Turns a PosterSource into a DrawingDataBean holding a DesignDocument, as an RxJava Function.
 * apply chooses the document's origin from the source type: a preset document, a template or
 * element fetched over HTTP with app-cache reuse, a URI holding JSON or an image, a "width,height"
 * size string, or a downloaded zip unpacked into external cache. All JSON goes through
 * parseTemplate, and zip content then has its "./" paths rewritten into file URIs. The post-steps
 * configured through the chainable setters run only on a valid document, and the source index is
 * stamped on the bean last.
 */
package app.poster;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.bean.DrawingDataBean;
import com.mh.shortx.module.drawing.bean.PosterBean;
import com.mh.shortx.module.drawing.bean.PosterSource;

import app.AppContext;
import app.media.Localizer;
import app.media.MediaUtils;
import app.media.ParseUtils;
import app.core.ObjectStore;
import app.edit.SharedCache;
import app.layer.BackgroundLayer;
import app.layer.ImageLayer;
import app.layer.ShapeLayer;
import app.platform.StorageDirs;
import app.platform.ZipUtils;
import params.PosterParams;
import app.util.IoUtils;
import app.util.Md5Utils;

import canvas.FillImageCleaner;

import model.GroupData;
import model.ImageStyle;
import design.model.DesignDocument;
import parser.JsonParser;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import network.ApiClient;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DrawingDataLoader implements Function<PosterSource, DrawingDataBean> {

    /**
     * When true, apply stores an MD5 of the serialized final document on the bean.
     */
    public boolean md5Enabled;
    /**
     * Applied to each valid document before icon counting and md5, so both of those see the
     * transformed document.
     */
    public PosterParams transformer;
    public boolean iconCountEnabled;

    /**
     * Created lazily on first use and then reused across apply calls.
     */
    public FillImageCleaner iconCounter;
    /**
     * Merged into the bean's params; on a key clash these values win.
     */
    public Map<String, String> extraParams;

    /**
     * When set and valid, this takes precedence over the source type, and each call gets a
     * deepCopy of it.
     */
    public DesignDocument presetData;

    public DrawingDataLoader(DesignDocument presetData) {
        this.presetData = presetData;
    }

    public DrawingDataLoader() {
    }

    public DrawingDataLoader setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    public DrawingDataLoader setMd5Enabled(boolean enabled) {
        this.md5Enabled = enabled;
        return this;
    }

    public DrawingDataLoader setPresetData(DesignDocument presetData) {
        this.presetData = presetData;
        return this;
    }

    public DrawingDataLoader setTransformer(PosterParams transformer) {
        this.transformer = transformer;
        return this;
    }

    public DrawingDataLoader setIconCountEnabled(boolean iconCountEnabled) {
        this.iconCountEnabled = iconCountEnabled;
        return this;
    }

    /**
     * Runs synchronously and may block on network or file I/O. It throws, rather than returning
     * null, when nothing usable was loaded.
     */
    @Override
    public DrawingDataBean apply(@NonNull PosterSource posterSource) throws Exception {
        String type = posterSource.getType();
        DrawingDataBean data = null;
        // A valid preset wins, and the source's type is then ignored entirely.
        if (presetData != null && presetData.isValid()) {
            data = new DrawingDataBean(posterSource);
            data.setData(MediaUtils.deepCopy(presetData));
        } else if ("tid".equals(type)) {
            // A param of "force" skips the cache lookup.
            boolean forceReload = "force".equals(posterSource.getParam());
            data = loadTemplateData(type, posterSource.getId(), posterSource.getMd5(), forceReload);
        } else if ("element".equals(type)) {
            boolean forceReload = "force".equals(posterSource.getParam());
            data = loadElementData(type, posterSource.getId(), forceReload);
        } else if ("element_data_uri".equals(type)) {
            data = new DrawingDataBean(posterSource);
            data.setData(loadFromUri(posterSource.getParam()));
        } else if ("uri".equals(type)) {
            data = new DrawingDataBean(posterSource);
            data.setData(loadUriImage(posterSource.getParam()));
        } else if ("size".equals(type)) {
            data = new DrawingDataBean(posterSource);
            data.setData(parseSizeData(posterSource.getParam()));
        } else if ("data".equals(type)) {
            data = new DrawingDataBean(posterSource);
            data.setData(loadZipData(posterSource.getParam()));
        }
        // An unknown type, or a loader that returns null, leaves no document and ends in the
        // load-error exception. A document that loads but fails isValid gets the unsupported-type
        // error instead.
        if (data != null && data.getData() != null) {
            if (data.getData().isValid()) {
                if (posterSource.isVip()) {
                    data.setVip(true);
                }
                if (posterSource.isFree()) {
                    data.setFree(true);
                }
                if (transformer != null) {
                    data.setData(transformer.transform(data.getData()));
                }
                if (iconCountEnabled) {
                    if (iconCounter == null) {
                        iconCounter = new FillImageCleaner();
                    }
                    data.setIcon_count(iconCounter.clearCanvasFillImages(data.getData()));
                }
                // Hashing happens after transformation and icon clearing, so the md5 matches the
                // document actually returned.
                if (md5Enabled) {
                    data.setMd5(Md5Utils.md5String(MediaUtils.serializeToString(data.getData())));
                }
                // Params already present, such as element_id from loadElementData, are kept;
                // extraParams overwrite any same-named keys.
                if (extraParams != null && extraParams.size() > 0) {
                    HashMap<String, String> oldParams = data.getParams();
                    if (oldParams == null) {
                        oldParams = new HashMap<>();
                        data.setParams(oldParams);
                    }
                    oldParams.putAll(extraParams);
                }
                data.setIndex(posterSource.getIndex());
                return data;
            } else {
                throw new Exception(AppContext.getString(R.string.string_unsupported_data_type));
            }
        } else {
            throw new Exception(AppContext.getString(R.string.string_msg_data_load_error));
        }
    }

    /**
     * Looks up a PosterBean stored under "poster_template:<type>:<id>". Any exception during the
     * lookup yields null, which callers treat as a miss.
     */
    public final PosterBean getCachedPoster(String type, long id, String md5, int ttl) {
        String key = "poster_template:" + type + ":" + id;
        try {
            PosterBean poster = App.getInstance().getCache().get(key);

            // An outdated entry is dropped only when its md5 no longer matches
            if (poster != null && ttl > 0 && !TextUtils.isEmpty(md5) && !md5.equals(poster.getMd5()) &&
                    poster.getUpdate_at() + ttl < System.currentTimeMillis() / 1000) {
                // Every condition must hold. With ttl 43200, update_at 1000 and now 50000 s, 1000
                // + 43200 = 44200 < 50000, so an entry with a mismatched md5 is discarded. With an
                // empty md5 or a zero ttl, the entry is returned regardless of age.
                return null;
            }
            return poster;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * A null poster removes the entry. Otherwise the passed bean is mutated: update_at is set to
     * the current time in seconds, the base getCachedPoster ages against ttl, and the bean is then
     * stored.
     */
    public final void cachePoster(String type, long id, PosterBean poster) {
        String key = "poster_template:" + type + ":" + id;
        if (poster == null) {
            App.getInstance().getCache().remove(key);
        } else {
            poster.setUpdate_at(System.currentTimeMillis() / 1000);
            App.getInstance().getCache().put(key, poster);
        }
    }

    /**
     * Returns null when neither the cache nor the server yields a poster. apply turns that null
     * into a load error.
     */
    public final DrawingDataBean loadTemplateData(String type, long id, String md5, boolean forceReload) throws Exception {
        // Cache
        PosterBean cache = forceReload ? null : getCachedPoster(type, id, md5, 12 * 60 * 60);
        if (cache == null) {
            // With no md5 known, the request sends md5=last instead.
            String queryParams = "?id=" + id + "&type=" + type;
            if (md5 == null || md5.isEmpty()) queryParams += "&md5=last";
            else queryParams += "&md5=" + md5;

            Request request = new Request.Builder()
                    .url(System.getProperty("host.server", "https://templates.example") + "/api/rest/app/template/data" + queryParams)
                    .build();
            // execute() blocks the calling thread until the response arrives.
            Response response = ApiClient.getInstance().getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                Gson gson = new Gson();
                String bodyString = response.body().string();
                cache = gson.fromJson(bodyString, PosterBean.class);
                // Only a poster with a non-empty md5 and data is cached. A poster lacking an md5
                // is still used for this call.
                if (cache != null && !TextUtils.isEmpty(cache.getMd5()) && cache.getData() != null) {
                    cachePoster(type, id, cache);
                }
            }
            response.close();
        }
        // A non-2xx reply, or a body that Gson maps to null, ends here.
        if (cache == null) return null;
        DrawingDataBean dataBean = new DrawingDataBean(type);
        dataBean.setId(cache.getId());
        // parseTemplate throws when the poster's data is null or empty.
        dataBean.setData(parseTemplate(cache.getData()));
        dataBean.setMd5(cache.getMd5());
        dataBean.setVip(cache.isVip());
        dataBean.setFree(cache.isFree());
        return dataBean;
    }

    /**
     * The cache key is built from type and id. Raw element JSON is kept under it for 24 h (86400 s).
     */
    public final DrawingDataBean loadElementData(String type, long id, boolean forceReload) throws Exception {
        // forceReload skips reading this cache and also skips writing the fresh body back to it.
        String cacheKey = "template:raw:data:" + type + ":" + id;
        String body = null;
        if (!forceReload) {
            try {
                body = App.getInstance().getCache().get(cacheKey);
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(body)) {
            String url = null;
            // Only type "element" maps to a URL, through Localizer.translate of the id with
            // "layer". Any other type throws the unsupported-type error.
            if ("element".equals(type)) {
                url = Localizer.translate(String.valueOf(id), "layer");
            }
            if (TextUtils.isEmpty(url))
                throw new Exception(AppContext.getString(R.string.string_unsupported_data_type));
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = ApiClient.getInstance().getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                body = response.body().string();
                if (!TextUtils.isEmpty(body))
                    if (!forceReload) App.getInstance().getCache().putWithExpiry(cacheKey, body, 24 * 60 * 60);
            }
            response.close();
        }
        // A failed request or an empty body yields null, which apply reports as a load error.
        if (TextUtils.isEmpty(body)) return null;
        DrawingDataBean dataBean = new DrawingDataBean(type);
        dataBean.setData(parseTemplate(body));
        // Records the id as "<type>_id", for example element_id=42.
        HashMap<String, String> params = new HashMap<>();
        params.put(type + "_id", String.valueOf(id));
        dataBean.setParams(params);
        return dataBean;
    }

    /**
     * Accepts either a whole document or a single layer. A root without a non-empty "ct" string
     * goes to parseDocument. Otherwise the JSON is treated as one layer and centred on a new
     * canvas at least 1080 pixels in each dimension.
     */
    public final DesignDocument parseTemplate(String content) throws Exception {
        if (content == null || content.isEmpty()) {
            throw new Exception(AppContext.getString(R.string.string_exception_load_failure));
        }
        JSONObject root = new JSONObject(content);
        DesignDocument canvasArtboardGO;
        if (TextUtils.isEmpty(root.optString("ct"))) {
            canvasArtboardGO = SharedCache.obtain(JsonParser.class).parseDocument(root, new Gson());
        } else {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(content);
            ImageStyle layer = SharedCache.obtain(JsonParser.class).parseLayer(jsonObject, gson);
            if (layer == null || !layer.isValid()) {
                throw new Exception("Invalid layer content!");
            }
            // Example: a layer of 800x1500 gives a 1080x1500 canvas and offsets (140, 0). Sizes
            // are truncated to int before comparison, so a width of 1079.9 becomes 1079 and the
            // canvas stays 1080 wide.
            canvasArtboardGO = new DesignDocument(null, Math.max(1080, (int) layer.getW()), Math.max(1080, (int) layer.getH()));
            float offsetX = (canvasArtboardGO.getWidth() - layer.getW()) / 2;
            float offsetY = (canvasArtboardGO.getHeight() - layer.getH()) / 2;

            if (layer instanceof GroupData) {
                // Children are shifted rather than the group, because the group's own layers
                // become the document's layers. Offsets within 0.01 are skipped.
                if ((Math.abs(offsetX) > 0.01) || (Math.abs(offsetY) > 0.01)) {
                    List<ImageStyle> children = ((GroupData) layer).getLayers();
                    for (ImageStyle child : children) {
                        child.offset(offsetX, offsetY);
                    }
                }
                // 回填数据
                canvasArtboardGO.setLayers(((GroupData) layer).getLayers());
            } else {
                // The offsets replace the layer's position outright, which centres the layer on
                // the canvas.
                layer.setX(offsetX);
                layer.setY(offsetY);
                // 回填数据
                canvasArtboardGO.getLayers().add(layer);
            }
        }
        // Both branches end in this check, so an invalid result always throws the convert-failure
        // error.
        if (canvasArtboardGO == null || !canvasArtboardGO.isValid()) {
            throw new Exception(AppContext.getString(R.string.string_exception_convert_failure));
        }

        return canvasArtboardGO;
    }

    /**
     * An empty uri throws. Empty content returns null, which apply reports as a load error.
     */
    public final DesignDocument loadFromUri(String uri) throws Exception {
        if (uri == null || uri.isEmpty()) {
            throw new Exception("Uri is empty");
        }
        String content = IoUtils.readStringFromUri(AppContext.getContext(), Uri.parse(uri));
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            return parseTemplate(content);
        }
    }

    /**
     * Builds an otherwise empty document sized to the image's pixel bounds, with the image URI as
     * its background.
     */
    public final DesignDocument loadUriImage(String uri) throws Exception {
        if (uri == null || uri.isEmpty()) {
            throw new Exception("Uri is empty");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are decoded into outWidth and outHeight; no pixel memory is
        // allocated.
        options.inJustDecodeBounds = true;
        Context context = AppContext.getContext();
        InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(uri));
        BitmapFactory.decodeStream(inputStream, null, options);
        // The stream is needed only for the bounds, so it is closed here and any close error is
        // ignored. The background keeps the URI string rather than the stream.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }

        DesignDocument doc = new DesignDocument(null, options.outWidth, options.outHeight);
        BackgroundLayer backgroundLayer = new BackgroundLayer(options.outWidth, options.outHeight);
        backgroundLayer.setUri(uri);
        doc.setBackground(backgroundLayer);

        return doc;
    }

    /**
     * Example: "1242,2208" gives 1242x2208. Null input, or any part count other than two, keeps
     * 1080x1080. A part that parseIntOr cannot parse keeps 1080 for that dimension only.
     */
    public final DesignDocument parseSizeData(String data) {
        String[] parts = data == null ? null : data.split(",");
        int width = 1080, height = 1080;
        if (parts != null && parts.length == 2) {
            width = ParseUtils.parseIntOr(parts[0], width);
            height = ParseUtils.parseIntOr(parts[1], height);
        }
        return new DesignDocument(null, width, height);
    }

    /**
     * Unpacks into <external cache>/poster/data/<md5 of file>/ and parses data.json from there.
     * Relative paths are then rewritten to point into that folder.
     */
    public final DesignDocument loadZipData(String file) throws Exception {
        if (TextUtils.isEmpty(file))
            throw new Exception("Invalid data url or id！");
        // The MD5 of the source string names both the zip and its folder, so a later call with the
        // same source reuses the data.json already unpacked.
        String md5 = Md5Utils.md5String(file);
        File eCache = ObjectStore.getByType(StorageDirs.class).getExternalCacheDir(AppContext.getContext(), "poster", "data");
        File dataCacheDir = new File(eCache, md5);
        File dataFile = new File(dataCacheDir, "data.json");
        String content = null;
        if (dataFile.exists()) {
            content = IoUtils.readStringFromFile(dataFile);
        }
        if (content == null || content.isEmpty()) { // 读取本地失败
            // The zip is downloaded next to the folder as <md5>.zip.
            File localFile = new File(eCache, md5 + ".zip");
            File unZipLF = ApiClient.getInstance().download(file, localFile);
            if (unZipLF == null) {
                throw new Exception("Data file download failure！");
            }
            dataCacheDir.mkdirs();
            if (!ObjectStore.getByType(ZipUtils.class).unzipTo(unZipLF, dataCacheDir.getAbsolutePath())) {
                throw new Exception("Data unzip failure！");
            }
            // If the archive holds no data.json, content stays null and parseTemplate throws a
            // load failure.
            if (dataFile.exists()) {
                content = IoUtils.readStringFromFile(dataFile);
            }
        }
        DesignDocument doc = parseTemplate(content);
        // The trailing separator is required, so that "./a.png" becomes "<dir>/a.png" rather than
        // "<dir>a.png".
        resolveUris(doc, dataCacheDir.getAbsolutePath() + File.separator);
        return doc;
    }

    /**
     * Example: "./img/a.png" with prefix "/c/abc/" becomes the file URI of "/c/abc/img/a.png". Any
     * other path, including null, is returned unchanged.
     */
    public final String resolvePath(String oldPath, String rPrefix) {
        if (oldPath != null && oldPath.startsWith("./")) {
            String data = oldPath.replace("./", rPrefix);
            return Uri.fromFile(new File(data)).toString();
        }
        return oldPath;
    }

    /**
     * A null doc counts as success. The result reflects only the top-level layers, because the
     * results for the background and address layers are discarded.
     */
    public final boolean resolveUris(DesignDocument doc, String uriPrefix) {
        if (doc == null) return true;
        // A background with neither a URI nor a colour, where colour 0 means unset, is filled
        // white.
        if (TextUtils.isEmpty(doc.getBackground().getUri()) && doc.getBackground().getBackground() == 0) {
            doc.getBackground().setBackground(android.graphics.Color.WHITE);
        }
        boolean checkSuccess = true;
        resolveLayerUris(doc.getBackground(), uriPrefix);
        resolveLayerUris(doc.getAddress(), uriPrefix);
        List<ImageStyle> layers = doc.getLayers();
        for (int i = 0, size = layers.size(); i < size; i++) {
            ImageStyle layer = layers.get(i);
            if (!resolveLayerUris(layer, uriPrefix)) {
                checkSuccess = false;
            }
        }
        return checkSuccess;
    }

    /**
     * ImageLayers get both uri and shade rewritten, and GroupData recurses into its children. A
     * null layer counts as success.
     */
    public final boolean resolveLayerUris(ImageStyle layer, String rPath) {
        if (layer == null) return true;
        boolean checkSuccess = true;
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            imageLayer.setUri(resolvePath(imageLayer.getUri(), rPath));
            imageLayer.setShade(resolvePath(imageLayer.getShade(), rPath));
        } else {
            if (layer instanceof ShapeLayer) {
                ShapeLayer shapeLayer = (ShapeLayer) layer;
                if (!TextUtils.isEmpty(shapeLayer.getUri())) {
                    shapeLayer.setUri(resolvePath(shapeLayer.getUri(), rPath));
                    // Returning here means a ShapeLayer with a uri skips the group handling below.
                    return checkSuccess;
                }
            }
            if (layer instanceof GroupData) {
                GroupData go = (GroupData) layer;
                for (ImageStyle goLayer : go.getLayers()) {
                    if (!resolveLayerUris(goLayer, rPath)) {
                        checkSuccess = false;
                    }
                }
            }
        }
        return checkSuccess;
    }

    /**
     * Clears the uri of ImageLayers whose property is "image" or "icon". The BackgroundLayer check
     * comes first, so a background is never cleared here, even when it is also an ImageLayer.
     */
    public final void clearImageUri(ImageStyle layer) {
        if (layer == null) return;
        if (layer instanceof BackgroundLayer) {
            // pass
        } else if (layer instanceof ImageLayer) {
            ImageLayer iLayer = (ImageLayer) layer;
            if (!TextUtils.isEmpty(iLayer.getProperty()) &&
                    ("image".equals(iLayer.getProperty()) || "icon".equals(iLayer.getProperty()))) {
                iLayer.setUri(null);
            }
        }
    }
}
