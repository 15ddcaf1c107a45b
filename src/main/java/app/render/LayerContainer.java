package app.render;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Contract for a holder of layers. Add, remove, find and insert take varargs, so one call can
 * handle several layers.
 */
public interface LayerContainer {

    // 添加图层到舞台
    void addLayers(LayerBase... layer);

    // 从舞台移除图层
    boolean removeLayers(LayerBase... layer);

    // 判断图层是否包含
    boolean containsLayer(ItemGroup layers);

    // 图层个数
    int getLayerCount();

    // 获取图层位置
    int indexOfLayer(@NonNull LayerBase v);

    // 根据条件过滤选中的图层
    ItemGroup findLayers(LayerBase... layers);

    // 获取所有图层
    List<LayerBase> getLayers(boolean needChild);

    boolean insertLayers(int index, LayerBase... layer);

    // 移动图层位置
    boolean moveLayer(int start, int to);

    // A layer's content arrived after an async load (e.g. an SVG icon); nothing to update by default.
    default void notifyRemoved() {
    }
}
