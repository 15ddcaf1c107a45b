/*
 * Moves bytes between streams, files and content uris through one copy loop, and reads or writes
 * whole files as UTF-8 text. The file and uri methods only open a stream and hand it to
 * readStringFromStream or writeStreamToFile, which do the copying and closing. So a failure while
 * opening and a failure while copying both end in the same null or false.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in (written for the build): stream and file helpers its callers use. Copy methods take the destination
 * first and return false on failure; read methods return null on failure. Every method closes the streams it
 * was given.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Any IOException from close is dropped; a null closeable is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String readStringFromStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            // The whole stream is held in memory before decoding, and bytes that are not valid
            // UTF-8 become replacement characters.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String readStringFromFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            // A file that exists but can not be opened throws FileNotFoundException, an
            // IOException, and gives null.
            return readStringFromStream(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readStringFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            // The resolver may return a null stream, which readStringFromStream turns into null.
            return readStringFromStream(context.getContentResolver().openInputStream(uri));
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * @return the file written, or null on failure
     */
    public static File writeStringToFile(File file, String text) {
        if (file == null || text == null) {
            return null;
        }
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            // The mkdirs result is not checked; if the folder could not be made, opening the file
            // throws and null is returned.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // An existing file is truncated and overwritten, not appended to.
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean writeStreamToFile(File dst, InputStream in) {
        if (dst == null || in == null) {
            // The input is closed even when nothing is written, so the caller never has to close
            // it.
            closeQuietly(in);
            return false;
        }
        OutputStream out = null;
        try {
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(dst);
            copy(in, out);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyFile(File dst, File src) {
        if (src == null || !src.isFile()) {
            return false;
        }
        try {
            // A null dst is handled by writeStreamToFile, which closes the stream it is given.
            return writeStreamToFile(dst, new FileInputStream(src));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyUriToFile(Context context, File dst, Uri src) {
        if (context == null || src == null) {
            return false;
        }
        try {
            // A null stream from the resolver reaches writeStreamToFile and gives false.
            return writeStreamToFile(dst, context.getContentResolver().openInputStream(src));
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    public static boolean copyFileToUri(Context context, Uri dst, File src) {
        if (context == null || dst == null || src == null || !src.isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = context.getContentResolver().openOutputStream(dst);
            // The resolver may give no stream for the uri; the finally block still closes the
            // source.
            if (out == null) {
                return false;
            }
            copy(in, out);
            out.flush();
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Reads up to 8192 bytes at a time until read returns -1; it neither flushes nor closes,
     * leaving both to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
