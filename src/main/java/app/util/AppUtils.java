/*
 * Static helpers for an Android app: a per-install ID kept in shared preferences, deep copy by
 * Java serialization, clipboard writes, dp/sp/px conversion, process checks, network type, asset
 * reading and User-Agent escaping. The file-signature checks chain together: fileHeaderMatches and
 * uriHeaderMatches call readFileHeader or readUriHeader, which open a stream and pass it to
 * readHeadHex, and the hex text that comes back is upper-cased and compared against the expected
 * magic prefix. Most helpers that use resources, assets or the content resolver go through
 * AppContext.get(), so they need the app context to be set up first. Most failures are caught and
 * turned into null, "" or false instead of being thrown.
 */
package app.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.AppContext;
import log.Logger;

/**
 * 杂物合集
 */
@SuppressWarnings({"unused", "BooleanMethodIsAlwaysInverted"})
public class AppUtils {


    /**
     * 获取随机的UUID
     *
     * @return UUID
     */
    public static String getOrCreateUuid(Context context) {
        // The ID lives in the private "system_info" preferences under "uuid", so every call after
        // the first returns the same stored value until app data is cleared.
        SharedPreferences preferences = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", "");
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        // A random UUID's 36-character text loses its four dashes here, leaving 32 hex characters;
        // apply() writes it to disk in the background.
        uuid = UUID.randomUUID().toString().replaceAll("-", "");
        preferences.edit().putString("uuid", uuid).apply();
        return uuid;
    }


    /**
     * 深度拷贝 通过对象流复制实现
     *
     * @param obj 要拷贝的对象
     * @param <T> 类型
     * @return 拷贝后的对象
     */
    public static <T extends Serializable> T deepCopy(T obj) {
        // A null input and a failed copy both return null, so callers cannot tell the two apart.
        if (obj == null) {
            return null;
        }
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bos = new ByteArrayOutputStream();
            // The object and everything it references must be serializable, or writeObject throws
            // and the catch below returns null.
            oos = new ObjectOutputStream(bos);
            // 将当前对象写入流中
            oos.writeObject(obj);
            // 从流中获取数据
            bis = new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bis);
            // The cast is unchecked; it holds because the object just read back is a copy of obj,
            // which has type T.
            return (T) ois.readObject();
        } catch (Exception e) {
            Logger.error("克隆失败:", e.getLocalizedMessage());
            return null;
        } finally {
            // Each stream is closed in its own try so that one close failing does not skip the
            // rest.
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 复制文本到剪贴板
     *
     * @param context Context
     * @param text    要复制的文本
     */
    public static void copyText(Context context, String text) {
        // Shortcut that always uses the fixed clip label "quavatro_copy".
        copyTextWithLabel(context, text, "quavatro_copy");
    }

    /**
     * 复制纯文本到剪切板
     *
     * @param context Context
     * @param text    要复制的文本
     * @param tag     复制的标记
     */
    public static void copyTextWithLabel(Context context, String text, String tag) {
        // Any exception from the clipboard service is logged and swallowed, so the caller gets no
        // sign that the copy failed.
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                ClipData clipData = ClipData.newPlainText(tag, text);
                clipboardManager.setPrimaryClip(clipData);
            }
        } catch (Exception e) {
            Logger.error("复制异常", e);
        }
    }

    /**
     * 获取系统的资源对象
     *
     * @return Resources
     */
    public static Resources appResources() {
        return AppContext.get().getResources();
    }

    /**
     * dp值转化为px值
     *
     * @param dp dp
     * @return px
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28px.
        return (int) ((dp * appResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * px值转化为dp值
     *
     * @param px px
     * @return dp
     */
    public static int pxToDp(float px) {
        // Also rounds to nearest: 100px at density 3 gives 33.33 + 0.5, cast to 33dp.
        return (int) ((px / appResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * sp值转化为px值
     *
     * @param sp sp
     * @return px
     */
    public static int spToPx(float sp) {
        // Unlike dpToPx, the result is cut off by the cast with no rounding step, and the system
        // font scale is included.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, appResources().getDisplayMetrics());
    }

    /**
     * px值转化为sp值
     *
     * @param px px
     * @return sp
     */
    public static float pxToSp(float px) {
        // Returns an unrounded float, so it is not the exact inverse of spToPx, which drops the
        // fraction.
        final float fontScale = appResources().getDisplayMetrics().scaledDensity;
        return px / fontScale;
    }

    /**
     * 判断当前进程是不是主进程
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isMainProcess(Context context) {
        // A null context is treated as the main process.
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mActivityManagers = am.getRunningAppProcesses();
        String packageName = context.getPackageName();
        int myProcessId = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : mActivityManagers) {
            // The main process is the one whose name equals the package name; secondary processes
            // get names that differ from it.
            if (process.pid == myProcessId && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 获取URI的前n字节 转大写的十六进制进行判断
     *
     * @param uri   uri
     * @param magic 魔法数字的十六进制
     * @return 是否匹配
     */
    public static boolean uriHeaderMatches(Uri uri, String magic) {
        if (magic == null || uri == null) {
            return false;
        }
        // Reads one byte more than the magic covers, using integer division: an 8-character magic
        // gives 8/2+1 = 5 bytes and a 3-character one gives 2.
        String readMagic = readUriHeader(uri, magic.length() / 2 + 1);
        // Appending "" turns a null header into the text "null", so the comparison does not throw;
        // the magic is upper-cased to match the upper-case header.
        return (readMagic + "").startsWith(magic.toUpperCase());
    }


    /**
     * 获取文件的前n字节 转大写的十六进制进行判断
     *
     * @param file  file
     * @param magic 魔法数字的十六进制
     * @return 是否匹配
     */
    public static boolean fileHeaderMatches(File file, String magic) {
        if (magic == null || file == null) {
            return false;
        }
        String readMagic = readFileHeader(file, magic.length() / 2 + 1);
        // Same check as uriHeaderMatches, but reading from a local file.
        return (readMagic + "").startsWith(magic.toUpperCase());
    }

    /** 去除首尾属于 pattern 字符集的字符（忽略大小写） */
    public static String trimChars(String input, String pattern) {
        if (input == null || input.length() == 0 || pattern == null || pattern.length() == 0) {
            return input;
        }
        // The pattern characters go inside a regex character class, so each one is a character to
        // strip rather than a literal sequence; the possessive *+ can match nothing, so lookingAt
        // always succeeds and end() is 0 when nothing needs stripping.
        Pattern compile = Pattern.compile("[" + pattern + "]*+", Pattern.CASE_INSENSITIVE);
        // Reversing the string turns the trailing run into a leading one that lookingAt can match:
        // for "xxabcXx" with pattern "x", the reversed "xXcbaxx" loses "xX" and flips back to
        // "xxabc", and the forward pass below then gives "abc".
        StringBuffer input_r = new StringBuffer(input).reverse();

        Matcher m_r = compile.matcher(input_r);
        if (m_r.lookingAt()) {
            input = new StringBuffer(input_r.substring(m_r.end())).reverse().toString();
        }

        Matcher m = compile.matcher(input);
        if (m.lookingAt()) {
            input = input.substring(m.end());
        }
        return input;
    }

    /**
     * Reads up to len bytes, fewer only at the end of the stream, and returns them as hex.
     */
    public static String readHeadHex(InputStream in, int len) throws IOException {
        // read may return fewer bytes than asked, so the loop keeps going until len bytes are in
        // or read returns -1 at end of stream; copyOf then drops the unfilled tail, and len 0
        // gives an empty array.
        byte[] bytes = new byte[len];
        int total = 0;
        int n;
        while (total < len && (n = in.read(bytes, total, len - total)) > 0) {
            total += n;
        }
        return Md5Utils.bytesToHex(Arrays.copyOf(bytes, total));
    }

    /**
     * 获取文件的头
     *
     * @param file file
     * @param len  len
     * @return 头
     */
    public static String readFileHeader(File file, int len) {
        // Null is returned for a null file, a missing file or a read error; otherwise the hex text
        // comes back in upper case.
        String MD5 = null;
        if (file != null) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                MD5 = readHeadHex(inputStream, len);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return MD5 != null ? MD5.toUpperCase() : null;
    }

    /**
     * 获取文件的头
     *
     * @param uri     文件的Uri
     * @param len     读取的字节长度
     * @return 头
     */
    public static String readUriHeader(Uri uri, int len) {
        String MD5 = null;
        if (uri != null) {
            InputStream inputStream = null;
            try {
                inputStream = AppContext.get().getContentResolver().openInputStream(uri);
                MD5 = readHeadHex(inputStream, len);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return MD5 != null ? MD5.toUpperCase() : null;
    }

    /**
     * 获取网络类型
     *
     * @return type
     */
    public static String currentNetworkType() {
        try {
            // Any exception, such as the app context not being set up yet, becomes "".
            return networkTypeOf(AppContext.get().getApplicationContext());
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * 获取网络类型
     *
     * @return type
     */
    public static String networkTypeOf(Context context) {
        String netType = "";
        //没有上下文或没有网络状态权限
        if (context == null || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
            return netType;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network the capabilities are null, and "" is returned.
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (networkCapabilities != null) {
            // Wi-Fi is checked first, so a network that reports both Wi-Fi and cellular transports
            // counts as "wifi".
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                netType = "wifi";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                netType = "mobile";
            } else {
                netType = "other";
            }
        }
        return netType;
    }

    /**
     * 通用文件读取
     *
     * @param assetName assets目录下的文件名称
     * @return String 文件内容
     */
    public static String readAssetText(String assetName) {
        InputStream is = null;
        String string = null;
        // Missing assets, read failures and even Errors are all swallowed; the caller always gets
        // a string, and failure gives "".
        try {
            AssetManager am = AppContext.get().getAssets();
            is = am.open(assetName);
            string = IoUtils.readStringFromStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
            // 其他错误同样忽略
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (string == null) {
            return "";
        }
        return string;

    }

    /**
     * 获取当前一个进程号所属的进程信息
     *
     * @return 返回一个进程信息
     */
    public static String currentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the name of the entry whose pid matches this process, or null if none matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /** 获取默认User-Agent，非可打印ASCII字符转义为unicode形式 */
    public static String getUserAgentEscaped(Context context) {
        String userAgent = "";
        try {
            // WebView can fail to load here, so the exception is ignored and the JVM's
            // "http.agent" property is used instead.
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
