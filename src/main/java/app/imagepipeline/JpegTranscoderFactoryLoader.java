/*
 * Creates a NativeJpegTranscoderFactory through its public (int, boolean, boolean) constructor,
 * found by reflection, passes the three arguments in order and returns the result cast to d_2.
 * Each reflective failure is rethrown as a RuntimeException that names the needed dependency and
 * keeps the original as its cause. That includes an exception thrown inside the constructor, which
 * arrives wrapped in an InvocationTargetException.
 */
package app.imagepipeline;

import com.facebook.imagepipeline.nativecode.NativeJpegTranscoderFactory;

import bd.d_2;

import fd.n;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * JPEG转码器工厂加载器类
 * 用于创建原生JPEG转码器工厂实例
 */
@n(n.a_2.STRICT)
public final class JpegTranscoderFactoryLoader {
  /**
   * 创建JPEG转码器工厂
   *
   * @param maxBitmapSize                 最大位图大小
   * @param useDownSamplingRatio          是否使用降采样比例
   * @param ensureTranscoderLibraryLoaded 是否确保转码库已加载
   * @return JPEG转码器工厂实例
   * @throws RuntimeException 如果缺少 native-imagetranscoder 依赖
   */
  public static d_2 createJpegTranscoderFactory(
      final int maxBitmapSize,
      final boolean useDownSamplingRatio,
      final boolean ensureTranscoderLibraryLoaded) {
    // The class is referenced directly, so only the constructor lookup and the call are
    // reflective. A ClassCastException from the d_2 cast is not in the catch list and passes
    // through unchanged.
    try {
      // 获取NativeJpegTranscoderFactory类
      Class<?> transcoderFactoryProvider = NativeJpegTranscoderFactory.class;
      // 获取构造函数
      Constructor<?> constructor =
          transcoderFactoryProvider.getConstructor(
              int.class, boolean.class, boolean.class);
      // 创建实例并返回
      return (d_2)
          constructor.newInstance(maxBitmapSize, useDownSamplingRatio, ensureTranscoderLibraryLoaded);
    } catch (NoSuchMethodException
        | SecurityException
        | InstantiationException
        | InvocationTargetException
        | IllegalAccessException
        | IllegalArgumentException e) {
      throw new RuntimeException(
          "Dependency ':native-imagetranscoder' is needed to use the default native image transcoder.",
          e);
    }
  }
}
