/*
 * Compile-time constants for the indicator module: a debug switch that is off, the package name in
 * current and deprecated form, build type and flavor, and an invalid index of -1.
 */
package magicindicator.core;

/**
 * 模块配置
 */
public final class IndicatorConfig {
    /**
     * 是否为开发模式
     */
    public static final boolean DEBUG = false;
    /**
     * 当前包名
     */
    public static final String PACKAGE_NAME = "net.lucode.hackware.magicindicator";
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "net.lucode.hackware.magicindicator";
    /**
     * 构建类型
     */
    public static final String BUILD_TYPE = "release";
    /**
     * BUILD Flavor
     */
    public static final String BUILD_FLAVOR = "";
    public static final int INVALID_INDEX = -1;
    public static final String VERSION_SUFFIX = "";
}
