package app.player3;

import android.content.Context;

/**
 * 播放器初始化类
 * 负责初始化播放器相关组件
 */
public class PlayerInitializer {
    /**
     * 初始化播放器
     * @param context 上下文
     */
    public static void initialize(Context context) {
        // Passes the context unchanged to PlayerSetup.initialize.
        PlayerSetup.initialize(context);
    }
}
