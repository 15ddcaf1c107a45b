/*
 * Turns a cached layer file into an ImageStyle. Every line is trimmed and joined into one string,
 * parsed as a JSONObject, and handed to the shared JsonParser with a new Gson. Any failure deletes
 * the file and yields null.
 */
package app.cache;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;

import org.json.JSONObject;

import parser.JsonParser;
import log.Logger;
import app.edit.SharedCache;
import model.ImageStyle;
import resource.cache.ResourceCache;

public class LayerCacheEngine extends ResourceCache<ImageStyle> {

    public LayerCacheEngine() {
        super("layer");
    }

    @Override
    public ImageStyle decode(File file) {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        Reader stream = null;
        ImageStyle style = null;
        try{
            stream = new FileReader(file);
            reader = new BufferedReader(stream);
            String lineText;
            while ((lineText = reader.readLine()) != null){
                // Lines are joined with no separator, so text split across lines loses its
                // whitespace at the join.
                result.append(lineText.trim());
            }
            // An empty or blank file is thrown into the catch so it gets deleted like a parse
            // failure.
            if(result.length() < 1){
                throw new Exception("数据加载失败!");
            }
            style = SharedCache.obtain(JsonParser.class)
                    .parse(new JSONObject(result.toString()), new Gson());
        }catch (Exception e){
            e.printStackTrace();
            file.delete();
            Logger.error("图层加载失败:" + e.getMessage());
        }finally {
            // Both objects are closed on their own, so the FileReader still closes if the
            // BufferedReader was never created.
            if(reader != null){
                try {
                    reader.close();
                } catch (Exception ignore) {}
            }
            if(stream != null){
                try {
                    stream.close();
                } catch (Exception ignore) {}
            }
        }
        return style;
    }

}
