package app.imagepipeline;

import zb.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * WebP转码器接口
 * 定义WebP图片转码的接口
 */
public interface WebpTranscoder {
  /**
   * 转码WebP图片
   *
   * @param input  输入流
   * @param output 输出流
   * @throws IOException 如果IO操作失败
   */
  void transcode(InputStream input, OutputStream output) throws IOException;

  /**
   * 带质量参数的WebP转码
   *
   * @param input   输入流
   * @param output  输出流
   * @param quality 质量参数
   * @throws IOException 如果IO操作失败
   */
  void transcodeWithQuality(final InputStream input, final OutputStream output, final int quality)
      throws IOException;

  /**
   * 检查是否可以转码
   *
   * @param encodedImage 编码图片
   * @return 如果可以转码返回true，否则返回false
   */
  boolean canTranscode(final c_2 encodedImage);
}
