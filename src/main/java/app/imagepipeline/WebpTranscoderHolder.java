/*
 * When the class loads, instantiates the named WebpTranscoderImpl by reflection through its no-arg
 * constructor and keeps it together with an availability flag. Any Throwable, including a missing
 * class or a failed cast, leaves the transcoder null and the flag false.
 */
package app.imagepipeline;

import fd.n;

/**
 * WebP转码器持有者类
 * 负责创建和管理WebP转码器实例
 */
@n(n.a_2.STRICT)
public class WebpTranscoderHolder {

  // WebP转码器实例
  public static WebpTranscoder webpTranscoder;
  // WebP转码器是否可用
  public static boolean webpTranscoderAvailable;

  // 静态初始化块，尝试创建WebP转码器实例
  static {
    WebpTranscoder webpTranscoderImpl = null;
    try {
      // 获取WebP转码器实现类
      final Class cls = Class.forName("com.facebook.imagepipeline.nativecode.WebpTranscoderImpl");
      // 创建实例
      final Object webpTranscoderObj = cls.newInstance();
      // 强制转换为WebpTranscoder接口
      webpTranscoderImpl = (WebpTranscoder) webpTranscoderObj;
      webpTranscoderAvailable = true;
    } catch (Throwable ignore) {
      // 实现类不可用
      webpTranscoderAvailable = false;
    }
    // The field is assigned once, after the try, to either the instance or null.
    webpTranscoder = webpTranscoderImpl;
  }

  /**
   * 获取WebP转码器实例
   *
   * @return WebP转码器实例
   */
  public static WebpTranscoder getWebpTranscoder() {
    return webpTranscoder;
  }
}
