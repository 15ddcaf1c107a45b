/*
 * Parses a JSON string into a design document with the shared parser. It fails on null or empty
 * text, on malformed JSON through the JSONObject constructor, and when the parsed document reports
 * itself invalid.
 */
package canvas;

import androidx.annotation.NonNull;
import com.google.gson.Gson;
import design.model.DesignDocument;
import app.edit.SharedCache;
import io.reactivex.functions.Function;
import parser.JsonParser;

import org.json.JSONObject;

public class JsonCanvasParser implements Function<String, DesignDocument> {

    @Override
    public DesignDocument apply(@NonNull String content) throws Exception {

        if (null == content || content.isEmpty()) throw new Exception("Content cannot be empty!");

        DesignDocument designDocument = SharedCache.obtain(JsonParser.class).parseDocument(new JSONObject(content), new Gson());

        if (!designDocument.isValid())
            throw new Exception("Invalid canvas content!");

        return designDocument;
    }
}
