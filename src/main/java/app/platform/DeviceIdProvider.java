/*
 * Keeps a random device identifier in a file under the app's internal files directory, generating
 * and saving a new one the first time none is stored. getDeviceId returns an empty string when
 * write-external-storage permission is missing and "invalid" when reading or saving throws.
 */
package app.platform;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.UUID;

import app.util.IoUtils;

/**
 * 获取设备ID
 */
public class DeviceIdProvider {

    public static final String DEVICE_ID_FILE_NAME = "_edid.dat";

    public final String readStoredId(Context context) {
        File file = new File(context.getFilesDir(), DEVICE_ID_FILE_NAME);
        return IoUtils.readStringFromFile(file);
    }

    public String getDeviceId(Context context) {
        // Both permission checks must report granted; otherwise an empty string is returned before
        // any file is touched.
        if (context == null ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String deviceId = null;
        try {
            deviceId = readStoredId(context);
            if (TextUtils.isEmpty(deviceId)) {
                // A random UUID with its dashes removed yields a 32-character hex string.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                saveDeviceId(context, deviceId);
            }
        } catch (Exception e) {
            // An exception while reading or saving discards the value, so the caller gets
            // "invalid" instead of an id that may not have been stored.
            deviceId = null;
        }
        return TextUtils.isEmpty(deviceId) ? "invalid" : deviceId;
    }

    public final void saveDeviceId(Context context, String deviceId) {
        File file = new File(context.getFilesDir(), DEVICE_ID_FILE_NAME);
        IoUtils.writeStringToFile(file, deviceId);
    }
}
