/*
 * Holds the "imagepipeline" library name and an empty read-only list. loadImagePipelineLibrary
 * only passes that name to jd.a_2.f.
 */
package app.imagepipeline;

import fd.n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片管道库加载器类
 * 用于加载ImagePipeline相关的native库
 */
@n(n.a_2.STRICT)
public class ImagePipelineSoLoader {
  // 图片管道库名称
  public static final String IMAGEPIPELINE_LIB = "imagepipeline";
  
  // 空的不可修改列表
  public static final List<String> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>());

  /**
   * 加载图片管道库
   */
  public static void loadImagePipelineLibrary() {
    jd.a_2.f(IMAGEPIPELINE_LIB);
  }
}
