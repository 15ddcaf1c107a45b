/*
 * Copies a local file into the device's shared media collections and returns the content Uri of
 * the stored item, or null when nothing was stored. A type constant selects the collection Uri,
 * the default MIME type and the default public directory. saveToMediaStore does the work, and the
 * other save methods pass defaults into it and log any exception. Below Android Q it copies into a
 * public directory on external storage and reuses or inserts a MediaStore row keyed by absolute
 * path. From Q on it inserts a pending row under a relative path, writes the bytes through the
 * Uri, then publishes the row.
 */
package app.platform;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;

import java.io.File;

import log.Logger;
import app.AppContext;
import app.util.IoUtils;

/**
 * 实现保存文件到系统多媒体库
 */
public class MediaStoreHelper {

    /**
     * Type codes shared by getContentUri, getMimeType and getDirectory. TYPE_DOCUMENT resolves to
     * the generic external files collection, and so does TYPE_FILE before Android Q.
     */
    public static final int TYPE_FILE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_DOCUMENT = 4;

    /**
     * Unknown type codes are treated like documents and get the generic external files collection.
     */
    public final Uri getContentUri(final int type) {
        if (type == TYPE_IMAGE) {
            // 图片
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (type == TYPE_VIDEO) {
            // 视频
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (type == TYPE_AUDIO) {
            // 音频
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (type == TYPE_FILE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 下载目录
            return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        } else {
            // 文档及其他资源类型
            return MediaStore.Files.getContentUri("external");
        }
    }

    /**
     * Only the three media types have a default; other types return null, and saveToMediaStore
     * then omits the MIME column unless the caller supplies one.
     */
    public final String getMimeType(final int type) {
        if (type == TYPE_IMAGE) {
            return "image/jpeg";
        } else if (type == TYPE_VIDEO) {
            // 视频
            return "video/mp4";
        } else if (type == TYPE_AUDIO) {
            // 音频
            return "audio/mpeg";
        } else {
            return null;
        }
    }

    /**
     * Any type not listed, including TYPE_FILE, defaults to the Downloads directory.
     */
    public final String getDirectory(final int type) {
        if (type == TYPE_IMAGE) {
            return Environment.DIRECTORY_PICTURES;
        } else if (type == TYPE_VIDEO) {
            return Environment.DIRECTORY_MOVIES;
        } else if (type == TYPE_AUDIO) {
            return Environment.DIRECTORY_MUSIC;
        } else if (type == TYPE_DOCUMENT) {
            return Environment.DIRECTORY_DOCUMENTS;
        } else {
            return Environment.DIRECTORY_DOWNLOADS;
        }
    }

    public String getFileMimeType(String path) {
        // Stays "text/plain" for a null path or when the retriever throws, but becomes null when
        // the file opens yet reports no MIME metadata.
        String mimeType = "text/plain";
        MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
        try {
            if (path != null) {
                metaDataRetriever.setDataSource(path);
                mimeType = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            }
        } catch (RuntimeException ex) {
        } finally {
            try {
                // Released in finally so the retriever is freed on every path; a failing release
                // is ignored.
                metaDataRetriever.release();
            } catch (Exception ignored) {
            }
        }
        return mimeType;
    }

    /**
     * 保存文件到系统多媒体目录
     * 图像 音频 视频 文档 下载
     */
    public Uri saveToMedia(Context context, int type, File file) {
        try {
            // Null directory, name and mime select the type defaults, and true deletes the source
            // after a successful save.
            return saveToMediaStore(context, type, file, null, null, null, true);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * 保存文件到系统多媒体目录 并自定义系统多媒体子目录
     */
    public Uri saveToMediaWithDir(Context context, int type, File file, String directory) {
        try {
            // The directory is relative: it sits under external storage before Android Q and is
            // the MediaStore relative path from Q on.
            return saveToMediaStore(context, type, file, directory, null, null, true);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * 保存文件到系统多媒体目录
     * 在指定多媒体目录下指定文件名
     */
    public Uri saveToMediaWithName(Context context, int type, File file, String directory, String name) {
        try {
            return saveToMediaStore(context, type, file, directory, name, null, true);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * 保存文件到系统多媒体目录
     * 1. 在指定多媒体目录下对应的子目录
     * 2. Android Q 保存在1的目录下
     * 3. 低版本使用系统多媒体库保存在设备根目录下的1的目录下
     */
    public Uri saveToMediaStore(Context context, int type, File file, String directory, String name, String mime, boolean delSource) {
        Uri resultUri = null;
        // A null context, a null file or a file that does not exist skips all work, and the method
        // returns null.
        if (context != null && file != null && file.exists()) {
            // Empty name, directory and mime fall back to the source file name and to the type's
            // defaults.
            String realFileName = TextUtils.isEmpty(name) ? file.getName() : name;
            String realDirectory = TextUtils.isEmpty(directory) ? getDirectory(type) : directory;
            String realMime = TextUtils.isEmpty(mime) ? getMimeType(type) : mime;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File dstDir = new File(Environment.getExternalStorageDirectory(), realDirectory);
                // If the destination directory neither exists nor can be created, nothing is
                // copied and the result stays null.
                if (dstDir.exists() || dstDir.mkdirs()) {
                    Uri contentUri = getContentUri(type);
                    File newFile = new File(dstDir, realFileName);
                    // Looks for an existing row whose _data column equals the destination path. On
                    // a hit, that row's Uri is returned and no copy, insert or delete takes place.
                    Cursor cursor = context.getContentResolver().query(contentUri, new String[]{FileColumns._ID}, "_data=? ", new String[]{newFile.getAbsolutePath()}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            resultUri = Uri.withAppendedPath(contentUri, cursor.getInt(cursor.getColumnIndex(FileColumns._ID)) + "");
                        }
                        cursor.close();
                    }
                    // A row is inserted only when no existing row was found and the file copy
                    // reports success.
                    if (resultUri == null && IoUtils.copyFile(newFile, file)) {
                        ContentResolver contentResolver = context.getContentResolver();
                        if (contentUri != null) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.TITLE, realFileName);
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, realFileName);
                            contentValues.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
                            if (!TextUtils.isEmpty(realMime)) {
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, realMime);
                            }
                            try {
                                resultUri = contentResolver.insert(contentUri, contentValues);
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                            // When the destination is a different file from the source, the bytes
                            // are also written through the newly inserted Uri.
                            if (resultUri != null && !newFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                                IoUtils.copyFileToUri(context, resultUri, file);
                            }
                        } else {
                            resultUri = AppContext.getFileUri(newFile);
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
                        }
                        // The source is deleted only when it is not the destination itself, so
                        // saving a file that already sits in place keeps it.
                        if (delSource && !newFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                            file.delete();
                        }
                    }
                }
            } else {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.TITLE, realFileName);
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, realFileName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, realDirectory);
                // A pending value of 1 hides the row from other apps while the bytes are written;
                // it is set back to 0 once the copy succeeds.
                contentValues.put("is_pending", 1);
                if (!TextUtils.isEmpty(realMime)) {
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, realMime);
                }
                try {
                    Uri insertUri = contentResolver.insert(getContentUri(type), contentValues);
                    if (insertUri != null && IoUtils.copyFileToUri(context, insertUri, file)) {
                        contentValues.clear();
                        contentValues.put("is_pending", 0);
                        contentResolver.update(insertUri, contentValues, null, null);
                        // From Q on, the destination is always a separate MediaStore item, so the
                        // source is deleted whenever delSource is set.
                        if (delSource) {
                            file.delete();
                        }
                        resultUri = insertUri;
                    } else if (insertUri != null) {
                        // A row whose copy failed is deleted so that no empty pending entry is
                        // left behind.
                        contentResolver.delete(insertUri, null, null);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
        return resultUri;
    }

    /**
     * 保存文件到系统多媒体目录
     */
    public Uri saveToMediaDeleting(Context context, int type, File file, String directory, boolean del) {
        try {
            // Like saveToMediaWithDir, except that passing del as false keeps the source file.
            return saveToMediaStore(context, type, file, directory, null, null, del);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

}
