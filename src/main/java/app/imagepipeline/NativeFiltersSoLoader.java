/*
 * Passes the "native-filters" name to jd.a_2.f on every call.
 */
package app.imagepipeline;

import fd.n;

/**
 * 原生滤镜库加载器类
 * 用于加载原生滤镜相关的native库
 */
@n(n.a_2.STRICT)
public class NativeFiltersSoLoader {
  /**
   * 加载原生滤镜库
   */
  public static void loadNativeFiltersLibrary() {
    jd.a_2.f("native-filters");
  }
}
