package app.imagepipeline;

/**
 * ImagePipeline Native配置类
 */
public final class ImagePipelineNativeBuildConfig {
    // native库包名
    public static final String LIBRARY_PACKAGE_NAME = "com.facebook.imagepipeline.nativecode";
    
    // 构建类型
    public static final String BUILD_TYPE = "release";
    
    // 调试模式
    public static final boolean DEBUG = false;
}
