package app.build;

public final class BuildConfig {

    /**
     * debug 模式
     */
    public final static boolean debug = false;
    /**
     * 平台包名称
     */
    public final static String platformPackage = "com.example.social.platform.alipay";
    /**
     * 编译类型
     */
    public final static String buildType = "release";

}
