package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in (written for the build): MD5 and hex helpers its callers use. Hex is lower case; callers upper-case
 * where they need to. Each md5 method returns null when the input can not be read.
 */
public final class Md5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Md5Utils() {
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    public static String md5String(String text) {
        if (text == null) {
            return null;
        }
        return bytesToHex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String md5File(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return md5Stream(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static String md5Stream(InputStream in) {
        if (in == null) {
            return null;
        }
        MessageDigest md = digest();
        byte[] buffer = new byte[8192];
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return bytesToHex(md.digest());
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
