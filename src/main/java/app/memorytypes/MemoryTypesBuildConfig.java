package app.memorytypes;

/**
 * Memory Types配置类
 */
public final class MemoryTypesBuildConfig {
    // 库包名
    public static final String LIBRARY_PACKAGE_NAME = "com.facebook.fresco.memorytypes.simple";
    
    // 构建类型
    public static final String BUILD_TYPE = "release";
    
    // 调试模式
    public static final boolean DEBUG = false;
}
