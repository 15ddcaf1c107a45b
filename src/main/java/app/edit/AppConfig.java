package app.edit;

/**
 * 应用全局编译配置
 */
public final class AppConfig {
    // 是否调试模式
    public static final boolean DEBUG_MODE = false;
    // 程序ID
    public static final String APP_ID = "com.example.drawing";
    // 构建环境
    public static final String BUILD_TYPE = "release";
}
