package app.render;

/**
 * 图层事件监听
 */
public interface LayerListener {

    // 图层数据变化回调
    void onLayerChanged(LayerBase v);

    // 图层触发指令
    boolean onLayerCommand(LayerBase v, String command);
}
