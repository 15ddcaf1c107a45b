package cache;

import java.io.Serializable;

/**
 * 基础的缓存接口
 */
public interface SerializableCache {

    /**
     * 设置开关
     *
     * @param enable true开 false关
     */
    boolean setEnabled(boolean enable);

    /**
     * 清除缓存
     */
    void clear();

    /**
     * 判断缓存是否存在
     *
     * @param key 缓存对应的key
     * @return boolean true存在 false不存在
     */
    boolean contains(String key);

    /**
     * 删除缓存
     *
     * @param key 缓存对应的key
     * @return boolean true删除成功 false删除失败
     */
    boolean remove(String key);

    /**
     * 将缓存添加到存储中
     *
     * @param key   缓存对应的key
     * @param value 需要存储的数据
     * @return boolean 存储是否成功
     */
    default boolean put(String key, Serializable value) {
        // Always passes diffTime 0; what 0 means is left to putWithExpiry implementations.
        return putWithExpiry(key, value, 0);
    }

    /**
     * 将缓存添加到存储中并设置过期时间
     *
     * @param key      缓存对应的key
     * @param value    需要存储的数据
     * @param diffTime 距离过期时间
     * @return boolean 存储是否成功
     */
    <T extends Serializable> boolean putWithExpiry(String key, T value, long diffTime);

    /**
     * 根据key获取缓存
     *
     * @param key 缓存对应的key
     * @return T 缓存数据
     */
    <T extends Serializable> T get(String key);

    /**
     * 根据key获取缓存或者返回默认数据
     *
     * @param key        缓存对应的key
     * @param defaultObj 默认的数据
     * @return T 缓存数据
     */
    default <T extends Serializable> T getOrDefault(String key, T defaultObj) {
        // Any null from get yields defaultObj, so a missing key and a null result look the same.
        T value = get(key);
        return value != null ? value : defaultObj;
    }

    /**
     * 获取缓存的数量
     *
     * @return long 缓存的数量
     */
    long size();
}
