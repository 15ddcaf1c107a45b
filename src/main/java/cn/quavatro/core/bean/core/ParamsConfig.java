/*
 * Key-value parameters with string and numeric lookups that fall back to a caller-supplied
 * default.
 */
package cn.quavatro.core.bean.core;

import java.io.Serializable;
import java.util.Map;

/**
 * 通用参数配置（config/common/params.json）：params 为键值表
 */
public class ParamsConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> params;

    public String get(String key, String def) {
        String value = params == null ? null : params.get(key);
        // A present empty string is returned as is; only a missing map or key gives def.
        return value == null ? def : value;
    }

    /**
     * 数值参数，缺失或不是数字时返回默认值
     */
    public long get(String key, long def) {
        String value = params == null ? null : params.get(key);
        if (value == null) {
            return def;
        }
        try {
            // Trimmed first, so " 30 " gives 30. "3.5", text, or a value beyond the long range all
            // fall back to def.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
