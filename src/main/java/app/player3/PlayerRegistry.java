/*
 * A static registry that maps player type ids to PlayerInfo entries in a SparseArrayCompat. The
 * current type and the playback settings live in mutable static fields read and written through
 * plain getters and setters. Once the class is loaded, SystemMediaPlayer is registered under id 0
 * and selected as current. getCurrentPlayer looks up currentType, so it returns null when
 * currentType names an id that was never registered.
 */
package app.player3;

import media.SystemMediaPlayer;

import androidx.collection.SparseArrayCompat;

import playback.PlayerInfo;

/**
 * 播放器注册管理类
 * 负责管理播放器的注册、配置和状态
 */
public class PlayerRegistry {
    // 系统播放器ID常量
    public static final int SYSTEM_PLAYER_ID = 0;
    // 播放器信息映射表
    public static SparseArrayCompat<PlayerInfo> players = new SparseArrayCompat<>(2);
    
    // 静态初始化块，注册默认的系统播放器
    static {
        // players is declared above this block, so it already exists when registerPlayer writes to
        // it.
        registerPlayer(new PlayerInfo(SYSTEM_PLAYER_ID, SystemMediaPlayer.class.getName(), "MediaPlayer"));
        // The currentType field initializer further down runs after this block, in textual order,
        // and assigns SYSTEM_PLAYER_ID again. With both values at 0 the result is the same, but a
        // different value set here would be overwritten.
        setCurrentType(SYSTEM_PLAYER_ID);
    }

    /**
     * 注册播放器
     * @param playerInfo 播放器信息
     */
    public static void registerPlayer(PlayerInfo playerInfo) {
        // Registering an id that is already present replaces the earlier entry.
        players.put(playerInfo.getId(), playerInfo);
    }

    /**
     * 获取当前播放器信息
     * @return 当前播放器信息
     */
    public static PlayerInfo getCurrentPlayer() {
        return getPlayer(currentType);
    }

    /**
     * 当前使用的播放器类型
     */
    public static int currentType = SYSTEM_PLAYER_ID;
    // 是否启用硬件解码
    public static boolean hardwareDecodeEnabled = false;
    // 是否自动播放
    public static boolean autoPlayEnabled = false;
    // 缓冲区大小
    public static int bufferSize = 1000;


    public static int getCurrentType() {
        return currentType;
    }

    /**
     * 根据类型获取播放器信息
     * @param type 播放器类型
     * @return 播放器信息
     */
    public static PlayerInfo getPlayer(int type) {
        return players.get(type);
    }

    public static int getBufferSize() {
        // Values of 50 or less are raised to 50 and stored back; for example, after
        // setBufferSize(20) this returns 50, and bufferSize stays 50.
        if (bufferSize <= 50) {
            bufferSize = 50;
        }
        return bufferSize;
    }

    public static boolean isPlayerRegistered(int type) {
        // A type counts as registered exactly when getPlayer finds an entry for it.
        return getPlayer(type) != null;
    }

    public static boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    public static boolean isHardwareDecodeEnabled() {
        return hardwareDecodeEnabled;
    }

    public static void setAutoPlayEnabled(boolean autoPlayEnabled) {
        PlayerRegistry.autoPlayEnabled = autoPlayEnabled;
    }

    public static void setCurrentType(int currentType) {
        PlayerRegistry.currentType = currentType;
    }

    public static void setBufferSize(int bufferSize) {
        // No bound is applied here; the lower limit of 50 is enforced only when getBufferSize
        // reads the value.
        PlayerRegistry.bufferSize = bufferSize;
    }

    public static void setHardwareDecodeEnabled(boolean hardwareDecodeEnabled) {
        PlayerRegistry.hardwareDecodeEnabled = hardwareDecodeEnabled;
    }
}
