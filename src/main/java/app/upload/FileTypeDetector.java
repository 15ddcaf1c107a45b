/*
 * Works out a file's type from its first bytes, using a properties asset whose keys are header
 * prefixes and whose values are "mime,suffix". Each detect method reads the header with length 10,
 * uppercases it, finds a key it starts with, and splits that key's value into mainType and
 * subType. The result stays in instance fields until the next detect call overwrites it, so
 * callers read getMainType or getSubType after a detect call. The stream is closed on every path.
 */
package app.upload;

import android.content.Context;
import android.net.Uri;

import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * 根据文件头识别文件类型，Properties配置对应mime类型+文件后缀，格式：mime,后缀
 */

public class FileTypeDetector {

    /**
     * Holds the uppercased header from the last detection, or null when it could not be read.
     */
    public String header;
    /**
     * Stays null if the asset fails to load, and detectStream then returns false for every input.
     */
    public Properties typeMap;
    public String mainType;
    public String subType;

    public FileTypeDetector(Context context) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open("QuavatroFileTypes.properties");
            typeMap = new Properties();
            typeMap.load(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public boolean detectUri(Context context, Uri uri) {
        try {
            return detectStream(context.getContentResolver().openInputStream(uri));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean detectFile(File file) {
        try {
            return detectStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean detectStream(InputStream stream) {
        if (typeMap == null) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
            return false;
        }
        // 读取文件头
        header = readHeaderHex(stream, 10);
        // Clears both types before matching, so a failed detection never keeps the previous file's
        // type.
        applyType(null);
        if (header == null) {
            return false;
        }
        // 从类型描述中找到对应的类型信息
        for (Iterator iterator = typeMap.keySet().iterator(); iterator.hasNext(); ) {
            String type = (String) iterator.next();
            if (null == type || !header.startsWith(type)) {
                continue;
            }
            return applyType(typeMap.getProperty(type));
        }
        return false;
    }

    public String getHeader() {
        return header;
    }

    /**
     * 读取文件头
     *
     * @param stream     文件输入流
     * @param headLength 文件头读取长度
     */
    public final String readHeaderHex(InputStream stream, int headLength) {
        String header = null;
        try {
            if (stream != null) {
                header = AppUtils.readHeadHex(stream, headLength);
            }
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return header != null ? header.toUpperCase() : header;
    }

    public String appendSubType(String prefix) {
        // For example, with subType "png", "abc" becomes "abc.png"; with a null or empty subType
        // it stays "abc".
        return prefix + ((subType != null && !subType.isEmpty()) ? "." + subType : "");
    }

    public String getSubType() {
        return subType == null ? "" : subType;
    }

    public String getMainType() {
        return mainType == null ? "" : mainType;
    }

    public void setType(String mainType, String subType) {
        this.mainType = mainType;
        this.subType = subType;
    }

    /**
     * For example, "image/png,png" gives main "image/png" and sub "png", and "image/png" gives sub
     * null. Fields after the second are ignored. "," splits to an empty array, so both types end
     * up null and this returns false.
     */
    public final boolean applyType(String type) {
        if (type != null && !type.isEmpty()) {
            String[] types = type.split(",");
            this.mainType = types.length > 0 ? types[0] : null;
            this.subType = types.length > 1 ? types[1] : null;
        } else {
            setType(null, null);
        }
        return mainType != null || subType != null;
    }

}
