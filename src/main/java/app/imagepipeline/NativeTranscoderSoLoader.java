/*
 * Calls jd.a_2.f with "native-imagetranscoder" once, guarded by the synchronized method and the
 * loaded flag.
 */
package app.imagepipeline;

import fd.n;

/**
 * 原生转码器库加载器类
 * 用于加载原生图片转码器相关的native库
 */
@n(n.a_2.STRICT)
public class NativeTranscoderSoLoader {
  // 标记库是否已加载
  public static boolean loaded = false;

  /**
   * 加载转码器库
   * 使用同步块确保线程安全
   */
  public static synchronized void loadTranscoderLibrary() {
    if (!loaded) {
      jd.a_2.f("native-imagetranscoder");
      // The flag is set only after the call returns, so if the call throws, a later call tries
      // again.
      loaded = true;
    }
  }
}
