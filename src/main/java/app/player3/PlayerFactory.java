/*
 * Creates a player object for a type id from the class name that PlayerRegistry holds for it. The
 * name is loaded with Class.forName, then the public no-arg constructor is looked up and invoked.
 * Each step prints the stack trace and yields null on failure. Callers therefore get null, not an
 * exception, for an unregistered type, a missing class or a missing constructor.
 */
package app.player3;

import media.MediaPlayerInterface;

import playback.PlayerInfo;

import java.lang.reflect.Constructor;

/**
 * 播放器工厂类
 * 负责创建和管理播放器实例
 */
public class PlayerFactory {

    /**
     * 获取无参构造函数
     * @param clazz 类对象
     * @return 构造函数
     */
    public static Constructor getNoArgConstructor(Class clazz) {
        Constructor constructor = null;
        try {
            // getConstructor finds only a public no-arg constructor; a class without one gives
            // null here.
            constructor = clazz.getConstructor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constructor;
    }

    /**
     * 根据播放器类型创建播放器实例
     * @param playerType 播放器类型
     * @return 播放器实例
     */
    public static Object createPlayer(int playerType) {
        Object result = null;
        try {
            // An unregistered type gives null info; the resulting NullPointerException is caught
            // below, and null is returned.
            PlayerInfo info = PlayerRegistry.getPlayer(playerType);
            Class clazz = loadPlayerClass(info.getClassName());
            if(clazz!=null) {
                Constructor constructor = getNoArgConstructor(clazz);
                if(constructor!=null){
                    result = constructor.newInstance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 加载播放器类
     * @param name 类名
     * @return 类对象
     */
    public static Class loadPlayerClass(String name) {
        Class result = null;
        try {
            result = Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 创建播放器实例
     * @param playerType 播放器类型
     * @return 媒体播放器接口实例
     */
    public static MediaPlayerInterface createPlayerInstance(int playerType) {
        MediaPlayerInterface result = null;
        try {
            Object player = createPlayer(playerType);
            // An object that does not implement MediaPlayerInterface is dropped, so the result is
            // null.
            if (player instanceof MediaPlayerInterface) {
                result = (MediaPlayerInterface) player;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
