/*
 * Decodes raw cached files by their first ten bytes. Some header prefixes go to SvgParser and
 * others to BitmapFactory. Whatever decodes to nothing but still exists is returned as a file Uri.
 * postProcess drops recycled bitmaps and clones path groups. RawMemoryCache weighs bitmaps by byte
 * count.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import app.media.MediaUtils;
import app.edit.SharedCache;
import app.vector.PathGroup;
import app.export.SvgParser;
import log.Logger;
import resource.cache.ResourceCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class RawCacheEngine extends ResourceCache {

    public RawCacheEngine() {
        super("raw");
    }


    @Override
    public LruCache createMemoryCache() {
        // The limit is a tenth of the max heap, clamped to int. For example, a 512 MB heap gives
        // 53,687,091.
        long maxSize = Runtime.getRuntime().maxMemory() / 10;
        return new RawMemoryCache(maxSize > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxSize);
    }

    @Override
    public Object decode(@NonNull File file) {
        Object output = null;
        // A null header returns null with no Uri fallback. Otherwise prefixes are compared in
        // uppercase.
        String header = MediaUtils.readFileHeader(file, 10);
        if(header != null){
            header = header.toUpperCase();
            if(header.startsWith("3C3F786D6C") || header.startsWith("3C737667")){
                try {
                    output = SharedCache.obtain(SvgParser.class).parseStream(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    Logger.warn("FileNotFoundException", e.getLocalizedMessage());
                    e.printStackTrace();
                }
                // A failed SVG parse deletes the file, which also rules out the Uri fallback
                // below.
                if(output == null) file.delete();
            }else if(header.startsWith("FFD8FF") || header.startsWith("89504E47") || header.startsWith("52494646")){
                output = BitmapFactory.decodeFile(file.getAbsolutePath());
            }else if(header.startsWith("436F")){
                file.delete();
            }else {
                Logger.debug("RawResourceEngine", "header", header); /*不支持的资源类型*/
            }
            // Unknown types and failed bitmap decodes become the file's Uri, as long as the file
            // was not deleted.
            if(output == null && file.exists()) output = Uri.fromFile(file);
        }
        return output;
    }

    @Override
    public Object postProcess(@NonNull Object output) {
        if(output instanceof Bitmap){
            // A recycled bitmap is treated as missing.
            if(((Bitmap) output).isRecycled()) output = null;
        }else if(output instanceof PathGroup){
            // Each caller gets its own clone, so edits never reach the cached PathGroup.
            output = ((PathGroup) output).clone();
        }
        return output;
    }


    public static class RawMemoryCache extends LruCache<String, Object>{

        public RawMemoryCache(int maxSize) {
            // Capacity and bitmap sizes are both divided by eight, so the units cancel. With
            // 53,687,091, capacity is 6,710,886 units, about 53.7 MB of bitmaps. Other values take
            // 512 units each.
            super(maxSize / 8);
        }

        @Override
        public int sizeOf(@NonNull String key, @NonNull Object value) {
            if(value instanceof Bitmap){
                return ((Bitmap) value).getByteCount() / 8;
            }
            return 512; // 其他类型的原始数据按固定大小计算
        }
    }

}
