/*
 * Turns JSON into layer objects: the "ct" kind selects a class, and Gson fills that class. Nested
 * "l" arrays are removed first and parsed recursively, so each child gets the class of its own
 * kind instead of the declared list type. parseDocument and the group branch of parseLayer follow
 * the same steps: copy the object, remove the nested keys, let Gson read the rest, then set the
 * parsed children. Missing or unknown kinds give null, and such layers are dropped from lists.
 */
package parser;

import com.google.gson.Gson;

import app.layer.BackgroundLayer;
import app.layer.CustomShapeLayer;
import app.layer.ImageLayer;
import app.layer.PortraitLayer;
import app.layer.QrcodeLayer;
import app.layer.ShapeLayer;
import app.layer.TextStyle;
import design.model.DesignDocument;
import model.GroupData;
import model.ImageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in (written for the build): reads a template document or a single layer from JSON. A layer's kind
 * ("ct": text, image, background, shape, cshape, qrcode, portrait, group) picks its class; a group's children
 * ("l") and the document's layers ("l") and address ("a") are read the same way. Layers of unknown kind are
 * skipped.
 */
public class JsonParser {

    public JsonParser() {
    }

    public DesignDocument parseDocument(JSONObject root, Gson gson) throws JSONException {
        if (root == null) return null;
        // The object is copied through its text so that removing keys leaves the caller's root
        // unchanged.
        JSONObject rest = new JSONObject(root.toString());
        JSONArray layers = (JSONArray) rest.remove("l");
        JSONObject address = (JSONObject) rest.remove("a");
        DesignDocument doc = gson.fromJson(rest.toString(), DesignDocument.class);
        if (doc == null) return null;
        doc.setLayers(parseLayers(layers, gson));
        // The address is parsed like any layer, but it is kept only when its kind is "group".
        ImageStyle a = address == null ? null : parseLayer(address, gson);
        if (a instanceof GroupData) {
            doc.setAddress((GroupData) a);
        }
        return doc;
    }

    public ImageStyle parse(JSONObject json, Gson gson) throws JSONException {
        return parseLayer(json, gson);
    }

    public ImageStyle parseLayer(JSONObject json, Gson gson) throws JSONException {
        if (json == null) return null;
        // optString returns an empty string for a missing key, which typeOf maps to null.
        Class<? extends ImageStyle> type = typeOf(json.optString("ct"));
        if (type == null) return null;
        if (type == GroupData.class) {
            JSONObject rest = new JSONObject(json.toString());
            JSONArray children = (JSONArray) rest.remove("l");
            GroupData group = gson.fromJson(rest.toString(), GroupData.class);
            // Children go through parseLayer again, so groups can nest to any depth.
            group.setLayers(parseLayers(children, gson));
            return group;
        }
        return gson.fromJson(json.toString(), type);
    }

    private ArrayList<ImageStyle> parseLayers(JSONArray array, Gson gson) throws JSONException {
        ArrayList<ImageStyle> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject gives null for entries that are not objects, and these are skipped
            // like layers of unknown kind.
            ImageStyle layer = parseLayer(array.optJSONObject(i), gson);
            if (layer != null) list.add(layer);
        }
        return list;
    }

    private static Class<? extends ImageStyle> typeOf(String kind) {
        switch (kind == null ? "" : kind) {
            case "text":
                return TextStyle.class;
            case "image":
                return ImageLayer.class;
            case "background":
                return BackgroundLayer.class;
            case "shape":
                return ShapeLayer.class;
            case "cshape":
                return CustomShapeLayer.class;
            case "qrcode":
                return QrcodeLayer.class;
            case "portrait":
                return PortraitLayer.class;
            case "group":
                return GroupData.class;
            default:
                return null;
        }
    }
}
