package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in (written for the build): AES helper its caller (SignInterceptor) uses to read encrypted responses.
 */
public final class AesUtils {

    private AesUtils() {
    }

    /**
     * @param data Base64 text of AES/CBC/PKCS5Padding cipher bytes
     * @param key  16-character key
     * @param iv   16-character iv
     * @return the UTF-8 plain text, or null when it can not be decrypted
     */
    public static String decrypt(String data, String key, String iv) {
        if (data == null || key == null || iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            byte[] plain = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
