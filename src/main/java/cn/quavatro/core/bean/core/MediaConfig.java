/*
 * Read-only ad configuration, filled by deserialization. It offers lookups into its nested maps by
 * platform key, position and ad key. Every keyed getter returns null both when its map is missing
 * and when the key is absent, so callers can not tell the two apart.
 */
package cn.quavatro.core.bean.core;

import java.io.Serializable;
import java.util.Map;

/**
 * 广告配置（config/common/media.json）。
 * status 为总开关，platform 为启用平台的位掩码，config 为各平台的参数（按平台键），
 * params 中 "m_&lt;code&gt;" 为各广告的参数，tactics 为各位置的策略，splash/feed/reward 为各位置按广告键的配置。
 */
public class MediaConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean status;
    private int platform;
    private Map<String, Map<String, String>> config;
    private Map<String, Object> params;
    private Map<String, String> tactics;
    private Map<String, Map<String, String>> splash;
    private Map<String, Map<String, String>> feed;
    private Map<String, Map<String, String>> reward;

    /**
     * Master switch; false when the field was never set.
     */
    public boolean isStatus() {
        return status;
    }

    /**
     * Holds the bitmask only; the bits are tested by the callers.
     */
    public int getPlatform() {
        return platform;
    }

    public Map<String, String> getConfig(String key) {
        return config == null ? null : config.get(key);
    }

    /**
     * Values are untyped Object, so each reader must cast the entry it reads.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public String getTactics(String position) {
        return tactics == null ? null : tactics.get(position);
    }

    /**
     * Returns the map held by the config, not a copy; the same holds for the feed and reward
     * getters.
     */
    public Map<String, Map<String, String>> getSplash() {
        return splash;
    }

    public Map<String, String> getSplash(String key) {
        return splash == null ? null : splash.get(key);
    }

    public Map<String, Map<String, String>> getFeed() {
        return feed;
    }

    public Map<String, String> getFeed(String key) {
        return feed == null ? null : feed.get(key);
    }

    public Map<String, Map<String, String>> getReward() {
        return reward;
    }

    public Map<String, String> getReward(String key) {
        return reward == null ? null : reward.get(key);
    }
}
