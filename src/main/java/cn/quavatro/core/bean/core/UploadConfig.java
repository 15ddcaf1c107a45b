/*
 * Upload settings naming the client, with its parameters and a validity time in seconds.
 */
package cn.quavatro.core.bean.core;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 上传配置：client 为上传方式（cos/oss/qiniu/common/aals/awss3），params 为其参数，expiry 为有效秒数
 */
public class UploadConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String client;
    private Map<String, String> params;
    private long expiry;

    public String getClient() {
        return client;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public long getExpiry() {
        return expiry;
    }

    public boolean isValid() {
        // Checks only client; params may be null and expiry 0 on a valid config.
        return !TextUtils.isEmpty(client);
    }
}
