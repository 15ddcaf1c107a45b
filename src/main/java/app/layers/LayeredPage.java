/*
 * Holds one page of drawable layers and acts as their render context: a background layer, an
 * optional address group placed directly under the page area, an ordered list of page layers, plus
 * page parameters and variables. loadModel resets all state and rebuilds the layers from a
 * DesignDocument through LayerUtils, and toModel converts them back. Drawing scales and clips the
 * canvas, then paints the background, the address group and the page layers in list order.
 * insertLayers, removeLayers, findLayers, containsLayer and moveLayer change the shared layers
 * list, record ChangeEvents through applyStyle, notify the LayerListener and post a redraw through
 * attachLayer. Whether a ViewHost is set decides whether layers stay attached and whether redraws
 * and relayouts reach a view.
 */
package app.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.edit.SharedCache;
import app.edit.UndoRecorder;
import app.render.GroupLayer;
import app.render.ItemGroup;
import app.render.LayerBase;
import app.render.LayerContainer;
import app.render.LayerUtils;
import app.render.RenderContext;
import app.render.ShapeHelper;
import design.model.DesignDocument;
import model.GroupData;
import model.ImageStyle;
import history.ChangeEvent;
import expression.ExpressionEvaluator;

/**
 * 分层页面
 */
public class LayeredPage implements RenderContext, LayerContainer, UndoRecorder.RecorderListener {
    /**原始宽度**/
    public int width = 0;
    /**原始高度**/
    public int height = 0;
    /**页面名称**/
    public String name;
    /**背景层**/
    public ShapeHelper background;
    /**地址信息图层**/
    public ItemGroup address;
    /**页面图层**/
    public final List<LayerBase> layers = new ArrayList<>();
    /**编辑宿主（View）**/
    public ViewHost host;
    /**变化监听器**/
    public UndoRecorder listener;
    /**图层变化监听器**/
    public LayerListener layerListener;
    /**页面参数**/
    public final HashMap<String, String> params = new HashMap<>();
    /**动态变量**/
    public final HashMap<String, String> variables = new HashMap<>();
    /**页面绘制缩放比**/
    public float scale = 1;


    /**
     * Reads the field into a local so the null check and the call use the same reference; without
     * a host this does nothing.
     */
    private void requestHostLayout() {
        ViewHost host = this.host;
        if (host != null)
            host.requestLayout();
    }

    /**
     * 绘制分层页面
     * @param edit 是否编辑模式
     * @param canvas 画布
     * @param scale 缩放比例
     * @param variables 变量
     */
    public void draw(Canvas canvas, boolean edit, float scale, Map<String, String> variables) {
        // Scaling before clipping means the clip rectangle is in page units: at scale 2, a
        // 100-wide page clips to 200 device pixels.
        canvas.scale(scale, scale);
        // The content height includes the address group, so the clip also covers that group, which
        // sits below the page height.
        int width = getWidth(), height = getContentHeight();
        canvas.clipRect(0, 0, width, height);
        // Paint order is background, then address, then page layers in list order, so later layers
        // cover earlier ones; findLayerAt hit-tests in the reverse order to match.
        if (background != null)
            background.draw(canvas, edit, true, variables);
        if (address != null)
            address.draw(canvas, edit, true, variables);
        int count = layers.size();
        for (int i = 0; i < count; i++) {
            LayerBase layer = layers.get(i);
            // Null entries in the layer list are skipped rather than drawn.
            if (layer == null) continue;
            layer.draw(canvas, edit, true, variables);
        }
    }

    /**
     * 以当前缩放比和页面变量绘制分层页面
     * @param canvas 画布
     * @param edit 是否编辑模式
     */
    public void draw(Canvas canvas, boolean edit) {
        // Uses the page's own scale and variables, so the result depends on the last setScale or
        // loadModel call.
        draw(canvas, edit, this.scale, this.variables);
    }

    /**
     * 以指定的像素格式和宽高渲染分层页面到位图
     * @param config 像素配置
     * @param width 渲染宽度
     * @param variables 变量
     * @return 渲染后的位图
     */
    public Bitmap renderBitmap(Bitmap.Config config, int width, Map<String, String> variables) {
        // A missing page size would make getWidth zero in the height calculation below, so this
        // returns null before that point.
        if (width < 1 || !hasSize())
            return null;
        // The bitmap height keeps the content aspect ratio: a page 100 wide with height 120 and a
        // 30-high address group (content 150), rendered 200 wide, gives a bitmap 300 high.
        Bitmap bitmap = Bitmap.createBitmap(width, (int)(getContentHeight() *width * 1f / getWidth()), config);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha channel, so the canvas is filled white first and transparent areas
        // end up white.
        if (Bitmap.Config.RGB_565 == config)
            canvas.drawColor(Color.WHITE);
        // exportTo fails only when the page has no size or the canvas is null, both ruled out
        // above; on failure the bitmap is recycled and null returned.
        if (exportTo(canvas, variables)) {
            return bitmap;
        } else if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return null;
    }

    /**
     * 转换分层页面为设计模型
     * @return 设计模型
     */
    public DesignDocument toModel() {
        // Returns null when the page has no size; otherwise the background, address and each page
        // layer are converted through getResolvedData.
        if (!hasSize())
            return null;
        //创建设计模型
        DesignDocument document = new DesignDocument(name, width, height, params);
        //转换背景层
        if (background != null)
            document.setBackground(background.getResolvedData());
        ItemGroup address = this.address;
        //转换地址信息图层
        if (address != null)
            document.setAddress(address.getResolvedData());
        // Layers are added in list order, so the drawing order survives a round trip through
        // loadModel.
        for (LayerBase layer : layers) {
            //转换页面图层
            document.getLayers().add(layer.getResolvedData());
        }
        return document;
    }

    /**
     *  绘制到图片/屏幕
     * @param canvas 画布
     * @param variables 变量
     * @return 是否绘制成功
     */
    public boolean exportTo(Canvas canvas, Map<String, String> variables) {
        // When no host is set, the layers are bound to this page with attachLayers before drawing
        // and released with detach afterwards, so exporting works without a view.
        if (!hasSize() || canvas == null)
            return false;
        //未添加到View容器时需要先初始化
        if (host == null)
            attachLayers();
        //原始的缩放比例
        float scale = this.scale;
        // The scale is replaced so the page width fills the canvas width: a 200-wide canvas and a
        // 100-wide page give 2. The "export" state change with value 1 reaches every layer before
        // drawing.
        this.scale = canvas.getWidth() * 1f / getWidth();
        //激活状态变化
        dispatchStateChange("export", 1);
        //绘制页面
        draw(canvas, false, this.scale, variables);
        // The previous scale is restored so later on-screen draws use the view scale again.
        this.scale = scale;
        //解除容器关联关系
        if (host == null)
            detach();
        return true;
    }

    /**
     * 获取地址信息图层
     * @return 地址信息图层
     */
    public ItemGroup getAddress() {
        return address;
    }

    /**
     * 获取背景层
     * @return 背景层
     */
    public ShapeHelper getBackground() {
        return background;
    }

    /**
     * 获取画布高度
     * @return ration=1 时页面高度
     */
    public int getHeight() {
        // This excludes the address group; getContentHeight adds it.
        return height;
    }

    /**
     * 按逗号分隔的索引路径查找组图层，第一级为页面图层索引，后续为组内子图层索引
     * @param layerPath 图层路径
     * @return 如果找到，返回图层；否则返回null
     */
    public final ItemGroup findLayer(String layerPath) {
        // The path "2,0" means page layer 2, then child 0 of that group. A null or empty path, a
        // bad number, an out-of-range index or a layer that is not an ItemGroup all give null.
        ItemGroup layer = null;
        if (layerPath == null || layerPath.isEmpty())
            return layer;
        String[] split = layerPath.split(",");
        try {//第一个层级从layers中获取，后续层级从组中获取
            // A cast failure on a non-group layer is caught here too, leaving layer null.
            layer = (ItemGroup) layers.get(Integer.parseInt(split[0]));
        } catch (Exception ignored) {}
        if (layer == null)
            return layer;
        // Each further segment goes one level deeper into the current group's children; a failure
        // at any level returns null, so a partial path never yields an intermediate group.
        for (int i = 1, len = split.length; i < len; i++) {
            try {
                layer = (ItemGroup) layer.getChildren().get(Integer.parseInt(split[i]));
            } catch (Exception ignored) {
                layer = null;
            }
            if (layer == null)
                return null;
        }
        return layer;
    }

    /**
     * 获取分层列表
     * @return 分层列表
     */
    public List<LayerBase> getLayers() {
        // Returns the live list, not a copy, so changes made through it act on the page directly
        // and bypass undo recording and listeners.
        return layers;
    }

    public LayerListener getLayerListener() {
        return layerListener;
    }

    /**
     * 获取总高度（含地址信息图层）
     * @return ration=1 时的总高度
     */
    public int getContentHeight() {
        // Height plus the address group height, truncated to int: 800 plus 120.6 gives 920.
        return address == null ? height : (int)(height + address.getLayerData().getH());
    }

    /**
     * 获取画布宽度
     * @return ration=1 时页面宽度
     */
    public int getWidth() {
        return width;
    }

    /**
     * 获取页面名称
     * @return 页面名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取变化监听器
     * @return 变化监听器
     */
    public UndoRecorder getListener() {
        return listener;
    }

    /**
     * 查找指定点上的分层
     * @param x 点的x坐标
     * @param y 点的y坐标
     * @return 命中的分层
     */
    public LayerBase findLayerAt(float x, float y) {
        //还原到原始点
        x = x / scale;
        // Dividing by the scale maps view coordinates back to page units: at scale 2, a touch at
        // (200, 100) tests (100, 50).
        y = y / scale;
        //分层倒序遍历并用于命中测试
        for (int i = layers.size() - 1; i >= 0; i--) {
            LayerBase d = layers.get(i);
            // Searches from the top-most layer down and skips layers hidden under the current
            // variables. The address group is tested only when no page layer is hit, and it
            // returns its deep-selected child rather than the group. The background is never
            // hit-tested.
            if (d != null && d.isVisibleIn(variables) && d.hitTest(x, y, variables))
                return d;
        }
        //验证扩展组图层是否命中
        if (address != null && address.hitTest(x, y, variables))
            return address.getDeepSelected();
        return null;
    }

    public HashMap<String, String> getVariables() {
        return variables;
    }

    /**
     * 获取页面绘制宽度
     * @return 页面绘制宽度
     */
    public int getPageWidth() {
        return width;
    }

    /**
     * 获取页面绘制高度
     * @return 页面绘制高度
     */
    public int getPageHeight() {
        // Like getHeight, this excludes the address group.
        return height;
    }

    /**
     * 通知尺寸发生变化
     * @param oldWidth 原始宽度
     * @param oldHeight 原始高度
     */
    public final void notifySizeChanged(int oldWidth, int oldHeight) {
        // If the width and content height are unchanged, only a redraw is posted; otherwise the
        // host is asked for a new layout, for example when an address group adds 120 to the
        // content height.
        if (oldWidth == getWidth() && oldHeight == getContentHeight())
            attachLayer(null);
        else
            requestHostLayout();
    }

    /**
     * 状态发生变化
     * @param event 状态
     * @param data 数据
     */
    public void dispatchStateChange(String event, int data) {
        // The event reaches the background, the address group and every non-null page layer, in
        // drawing order.
        if (background != null)
            background.updateIndex(event, data);
        if (address != null)
            address.updateIndex(event, data);
        for (LayerBase layer : layers)
            if (layer != null)
                layer.updateIndex(event, data);
    }

    /**
     * 页面是否为空
     * @return 页面空返回true, 否则返回false
     */
    public boolean isEmpty() {
        //不存在尺寸，则为空
        if (!hasSize())
            return true;
        //不存在任何布局元素，则为空
        if (layers.size() > 0 || address != null)
            return false;
        //背景存在着色器、背景色或图片时不为空，否则为空。
        return background == null || background.getLayerData().getShader() == null &&  background.getLayerData().getBackground() == 0 && TextUtils.isEmpty(background.getLayerData().getUri());
    }

    /**
     * 是否存在尺寸
     * @return 存在返回true, 否则返回false
     */
    public boolean hasSize() {
        // Both dimensions must be positive; reset sets them to zero, so a reset page reports no
        // size until a model is loaded.
        return width > 0 && height > 0;
    }

    /**
     * 加载分层页面到View
     * @param document 设计模型
     */
    public void load(DesignDocument document) {
        // Loads with no extra variables, so the variables map is left empty by reset.
        loadModel(document, null);
    }
    /**
     * 自定义模型加载成页面
     * @param document 设计模型
     * @param variables 变量
     */
    public void loadModel(DesignDocument document, HashMap<String, String> variables) {
        // A null document is ignored and the current page stays as it was.
        if(document == null)
            return;
        //保存页面原始尺寸
        final int oldWidth = getWidth(), oldHeight = getContentHeight();
        //重置画布
        reset();
        //设置变量
        if (variables != null && variables.size() > 0) {
            // reset has already cleared the variables and params, so afterwards they hold exactly
            // the given entries plus the document's params.
            this.variables.putAll(variables);
        }
        //设置页面参数
        if (document.getParams() != null && document.getParams().size() > 0)
            params.putAll(document.getParams());
        //设置名称
        this.name = document.getName();
        //设置绘制像素宽度
        this.width = document.getWidth();
        //设置绘制像素高度
        this.height = document.getHeight();
        //添加页面图层
        for (ImageStyle data : document.getLayers()) {
            // Styles for which LayerUtils returns null are dropped, so the page can hold fewer
            // layers than the document.
            LayerBase layer = LayerUtils.createLayer(data);
            if (layer != null)
                layers.add(layer);
        }
        //设置背景层
        this.background = (ShapeHelper) LayerUtils.createLayer(document.getBackground());
        //设置地址信息层
        applyAddress(document.getAddress());

        // Only a hosted page re-attaches its new layers and posts a redraw here; an unhosted page
        // binds its layers later in exportTo.
        if (host != null) {//已经添加到容器View中，需要调用大小发生变化
            attach(host);//初始化
            // oldWidth and oldHeight were captured before reset, so this compares the previous
            // page size with the newly loaded one.
            notifySizeChanged(oldWidth, oldHeight);
            if (oldWidth != getWidth() || oldHeight != getContentHeight())
                requestHostLayout();
        }
    }

    /**
     * 更新地址信息
     * @return 内容更新操作成功返回true, 否则返回false
     */
    public final boolean applyAddress(GroupData data) {
        // Needs the page size already set, because the scaling below uses width and the placement
        // uses height; loadModel sets both before calling. Returns false when there is no size, or
        // when there is no new data and no address group to remove.
        if (width < 1 || height < 1 || (data == null && address == null))
            return false;
        //解除之前的地址信息绑定的容器
        if (address != null)
            address.detach(this);
        // Any previous address group has just been detached; null data removes it.
        if (data == null) {//删除地址信息
            address = null;
        } else {//设置新的地址信息
            //地址信息扩边到页面宽度
            float ratio = width / data.getW();
            // Scales both axes by page width over group width to keep the group's aspect ratio: a
            // 1000-wide page and a 500 by 100 group give ratio 2 and a 1000 by 200 group. The
            // passed data object itself is modified.
            data.scale(ratio, ratio);
            // x 0 and y equal to the page height place the group directly under the page area,
            // which is why getContentHeight adds its height.
            data.setX(0);
            //对齐到页面底部
            data.setY(height);
            data.setDisabled(true);
            this.address = (ItemGroup) LayerUtils.createLayer(data);
        }
        return true;
    }

    /**
     * 获取参数
     * @param name 参数名称
     * @return 参数值
     */
    public String getParam(String name) {
        // Returns null for an empty name or a missing key.
        if (!TextUtils.isEmpty(name) && params.containsKey(name))
            return params.get(name);
        return null;
    }

    @Override
    public void addLayers(LayerBase... layers) {
        // Adds nothing; it only reports the first given layer, or null for an empty call, to the
        // listener as the new selection.
        if (layerListener != null)
            layerListener.onSelectionChanged(layers == null || layers.length < 1 ? null : layers[0]);
    }

    /**
     * 设置参数
     * @param name 参数名称
     * @param value 参数值，如果为空则删除参数
     * @return 参数名有效返回true, 否则返回false
     */
    public boolean setParam(String name, String value) {
        // An empty name is rejected; an empty or null value removes the parameter instead of
        // storing it.
        if (TextUtils.isEmpty(name))
            return false;
        if (TextUtils.isEmpty(value)) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
        return true;
    }

    @Override
    public boolean matchesProperty(String property, String value) {
        //未指定通用属性名返回false
        if (property == null || property.isEmpty())
            return false;
        // Every layer is checked even after a match, because relationMatches is called for each
        // one and only sets the flag.
        boolean state = false;
        if (background != null && background.relationMatches(property, value)) {
            state = true;
        }
        if (address != null && address.relationMatches(property, value)) {
            state = true;
        }
        for (LayerBase layer : layers) {
            if (layer.relationMatches(property, value)) {
                state = true;
            }
        }
        return state;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    @Override
    public boolean redoCommand(UndoRecorder recorder, String command, String argument, Serializable[] data) throws Exception {
        // Handles only "add" with at least one record; any other command returns false. The
        // argument is a findLayer path, and an empty or unresolved path targets the page layer
        // list.
        boolean matched = false;
        int len = data == null ? 0 : data.length;
        if ("add".equals(command) && len > 0) {
            matched = true;
            //查找目标图层
            ItemGroup group = findLayer(argument);
            //获取到组并使用其子图层，未获取组使用全局图层
            List<LayerBase> myLayers = group == null ? layers : group.getChildren();
            //获取父容器，默认没有父容器
            RenderContext container = null;
            //如果未获取到组且绑定到了view中，则添加父容器
            if (group == null)
                container = host != null ? this : null;
            else//使用组的层级或者view
                container = group.getContainer();
            //按索引顺序将图层添加到指定位置
            for (int i = len - 1; i >= 0; i--) {
                // Records are inserted from last to first, each at its stored index. With
                // [(3,A),(3,B)], B goes to 3 and then A goes to 3, leaving A at 3 and B at 4, the
                // order insertLayers produced.
                ChangeEvent.ChangeRecord record = (ChangeEvent.ChangeRecord) data[i];
                myLayers.add(record.getIndex(), LayerUtils.createAndAttach(record.getData(), container));
            }
            // Page-level changes post a redraw, while group changes mark the group dirty instead.
            if (group == null) {
                //更新全局层
                attachLayer(null);
            } else {
                //更新组
                group.markDirty(true);
            }
        }
        return matched;
    }

    @Override
    public boolean removeLayers(LayerBase... layers) {
        // Returns false only for a null or empty array; otherwise true, even if none of the layers
        // were on the page.
        if (layers == null || layers.length < 1)
            return false;
        //记录被删除图层的索引
        List<ChangeEvent.ChangeRecord> indexes = new ArrayList<>();
        //遍历索引并删除图层
        LayerBase lastLayer = null;
        for (int i = layers.length - 1; i >= 0; i--) {
            LayerBase layer = lastLayer = layers[i];
            // Null entries and layers not in the page list get -1 and are skipped; a found layer's
            // record stores its index at the moment of removal.
            int index = layer == null ? -1 : this.layers.indexOf(layer);
            if (index >= 0) {
                this.layers.remove(index);
                layer.detach(this);
                if (listener != null)
                    indexes.add(new ChangeEvent.ChangeRecord(index, layer.getResolvedData()));
                if (layerListener != null)
                    layerListener.onLayerRemoved(layer);
            }
        }
        // The event is named "remove", while undoCommand and redoCommand in this class act only on
        // "add".
        applyStyle(ChangeEvent.obtain("remove", indexes));
        //通知选中状态变化
        addLayers(layers);
        //更新整个视图
        attachLayer(lastLayer);
        return true;
    }

    /**
     * 调整页面尺寸
     * gravity: 1左上 2上 3右上 4左 5右 6左下 7下 8右下，其余居中
     */
    public void resize(int width, int height, int gravity, boolean resizeContent) {
        // Does nothing when the page has no size, a target dimension is below 1, or the size is
        // unchanged.
        if (!hasSize() || width < 1 || height < 1 || (width == this.width && height == this.height))
            return;
        float ratio = 1f;
        //需要拉伸子层
        if (resizeContent) {
            // The content scale uses widths only, so it is uniform: 100 by 200 resized to width
            // 300 gives ratio 3 and content of 300 by 600. The compound assignments truncate to
            // int.
            ratio = width * 1f / this.width;
            this.width *= ratio;
            this.height *= ratio;
        }
        //计算左右偏移
        float ox = (width - this.width) / 2f, oy = (height - this.height) / 2f;
        // Gravity 1, 4 and 6 align content left, 3, 5 and 8 right, and 1, 2 and 3 top, 6, 7 and 8
        // bottom; anything else centres. Content 300 by 600 on a 300 by 500 page with gravity 7
        // gives ox 0 and oy -100.
        if (gravity == 1 || gravity == 4 || gravity == 6)
            ox = 0;
        else if (gravity == 3 || gravity == 5 || gravity == 8)
            ox = width - this.width;
        //计算上下偏移
        if (gravity == 1 || gravity == 2 || gravity == 3)
            oy = 0;
        else if (gravity == 6 || gravity == 7 || gravity == 8)
            oy = height - this.height;
        // The page takes the target size only after the offsets were computed from the scaled
        // content size.
        this.width = width;
        this.height = height;
        //遍历所有图层，调整内容
        for (LayerBase layer : layers) {
            // Each page layer is scaled first and then shifted, so the offsets are in the new page
            // units.
            if (resizeContent)
                layer.getLayerData().scale(ratio);
            layer.getLayerData().offset(ox, oy);
        }
        //更新背景层
        if (background != null)
            background.getLayerData().resize(0, 0, width, height);
        if (address != null) {
            ImageStyle style = address.getLayerData();
            // The address group is rescaled to the new page width and placed again under the new
            // page bottom, as applyAddress does.
            style.scale(width / style.getW());
            style.setX(0);
            style.setY(height);
        }
        //更新整个视图
        refresh();

        // Layers are reset through refresh before the host is asked for a new layout; without a
        // host only the reset takes place.
        requestHostLayout();
    }

    @Override
    public boolean containsLayer(ItemGroup layer) {
        // Acts only on a page-level group and returns false otherwise. It removes the group and
        // puts its children in its place: iterating from the last child and inserting at the same
        // index keeps their order, so a group at 2 with [A,B] becomes A at 2 and B at 3.
        int index = layer == null ? -1 : this.layers.indexOf(layer);
        if (index < 0)
            return false;
        //解除所属容器
        layer.detach(this);
        //从图层集合中移除
        this.layers.remove(layer);
        //取子图层
        List<LayerBase> children = layer.getChildren();
        for (int i = children.size() - 1; i >= 0; i--) {
            LayerBase child = children.get(i);
            //修改容器
            layer.applyTransform(child);
            // Children are attached to the page only when a host is set, matching how attach
            // treats page layers.
            if (host != null)
                child.attach(this);
            //添加到当前集合同样的位置
            this.layers.add(index, child);
        }
        //通知选中状态变化
        addLayers(layer);
        //更新整个视图
        attachLayer(layer);
        //状态发现变化
        if (layerListener != null)
            layerListener.onLayerRemoved(layer);
        return true;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public float getScale() {
        return scale;
    }

    /**
     * 设置地址信息，传入null则删除
     * @param data 地址信息
     */
    public void setAddress(GroupData data) {
        // Ignored when the page has no size. The old content height is captured first, because
        // adding or removing the address group changes it.
        if (!hasSize())
            return;
        //保存页面原始尺寸
        final int oldWidth = getWidth(), oldHeight = getContentHeight();
        //更新地址信息，需要更新分层视图
        if (applyAddress(data))
            //地址信息改变了高度,需要通知尺寸变化
            notifySizeChanged(oldWidth, oldHeight);
    }

    @Override
    public int getLayerCount() {
        return layers.size();
    }

    /**
     * 设置图层监听器
     * @param layerListener 图层监听器
     */
    public void setLayerListener(LayerListener layerListener) {
        this.layerListener = layerListener;
    }

    @Override
    public int indexOfLayer(@NonNull LayerBase data) {
        return layers.indexOf(data);
    }

    /**
     * 设置页面名称
     * @param name 页面名称
     */
    public void setName(String name) {
        //对象属性赋值
        this.name = name;
    }

    @Override
    public ItemGroup findLayers(LayerBase... layers) {
        // Groups two or more layers; fewer returns null.
        ItemGroup group = null;
        if (layers == null || layers.length < 2)
            return group;
        //记录这些图层的索引
        List<ItemGroup.IndexedItem> indexes = new ArrayList<>();
        // Indexes are read from a copy of the list taken before any removal, so each is the
        // layer's original position. Layers not on the page are ignored.
        List<LayerBase> original = new ArrayList<>(this.layers);
        for (LayerBase layer : layers) {
            int index = this.layers.indexOf(layer);
            if (index >= 0) {
                indexes.add(new ItemGroup.IndexedItem(original.indexOf(layer), layer));
                layer.detach(this);
                //从当前列表中去掉
                this.layers.remove(index);
            }
        }
        // If none of the given layers were on the page, nothing was removed and null is returned.
        if (indexes.size() < 1)
            return null;
        //从小到大排序
        Collections.sort(indexes);
        //获取小索引
        int minIndex = indexes.get(0).getGroupIndex();
        //创建组，并移入这些图层
        group = new ItemGroup(new GroupData());
        //收集组内图层
        List<LayerBase> items = new ArrayList<>();
        // Items are taken after sorting, lowest original index first. For [A,B,C,D] grouping B and
        // D, the original indexes are 1 and 3, the list shrinks to [A,C] and the group goes to
        // index 1, giving [A,group,C].
        for (ItemGroup.IndexedItem item : indexes)
            items.add(item.getItem());
        group.insertLayers(-1, items.toArray(new LayerBase[items.size()]));
        // The new group is attached only when hosted.
        if (host != null)
            group.attach(this);
        //将组放在最小索引位置
        this.layers.add(minIndex, group);
        //通知选中状态变化
        addLayers(group);
        //添加完成
        attachLayer(group);
        if (layerListener != null)
            layerListener.onLayerAdded(group);
        return group;
    }

    /**
     * 设置监听器
     * @param listener 监听器
     */
    public void setListener(UndoRecorder listener) {
        this.listener = listener;
    }

    @Override
    public RenderContext getContainer() {
        // The page is the root of the layer tree, so it has no parent container.
        return null;
    }

    /**
     * 导出位图
     * @param width 导出宽度
     * @param variables 变量
     * @return 图片信息
     */
    public Bitmap exportBitmap(int width, Map<String, String> variables) {
        // Unlike renderBitmap, this always uses RGB_565 and returns the bitmap even if exportTo
        // reports failure.
        if (width < 1 || !hasSize())
            return null;
        //创建空白图片
        Bitmap bitmap = Bitmap.createBitmap(width, (int)(getContentHeight() * width * 1f / getWidth()), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        //填充白色背景
        canvas.drawColor(Color.WHITE);
        //返回绘制后的图片
        exportTo(canvas, variables);
        return bitmap;
    }

    @Override
    public String resolveText(String text) {
        // Text is evaluated against the page params, not the variables, using the
        // ExpressionEvaluator obtained from SharedCache.
        return SharedCache.obtain(ExpressionEvaluator.class).evaluate(text, params);
    }

    /**
     * 解除容器关联关系
     */
    public void detach() {
        // Page layers are detached only if they have a container. Any exception from detaching is
        // swallowed, and the host is cleared in every case.
        try {
            for (LayerBase layer : this.layers)
                if (layer.getContainer() != null)
                    layer.detach(this);
            if (background != null)
                background.detach(this);
            if (address != null)
                address.detach(this);
        } catch (Exception ignored) { }
        this.host = null;
    }

    @Override
    public void onStateChanged(UndoRecorder page, boolean indexChanged, boolean stateChanged) {
        // Forwards the recorder's undo and redo state to the layer listener, if one is set.
        if (layerListener != null)
            layerListener.onLayerChanged(page, indexChanged, stateChanged);
    }

    /**
     * 获取原始宽度
     */
    public int getOriginalWidth() {
        return width;
    }

    @Override
    public void applyStyle(ChangeEvent event) {
        // Records only when a recorder is set and the event is not null; without a recorder, edits
        // leave no undo history.
        if (listener != null && event != null)
            listener.record(event);
    }

    /**
     * 关联到宿主View
     */
    public void attach(ViewHost host) {
        // The host is set first so the final attachLayer call can post a redraw. Page layers that
        // already have a container are not attached again.
        this.host = host;
        for (final LayerBase data : layers)
            if (data.getContainer() == null)
                data.attach(this);
        if (background != null)
            background.attach(this);
        if (address != null)
            address.attach(this);
        //刷新视图
        attachLayer(null);
    }

    /**
     * 重置画布，包括名称、尺寸、图层
     */
    public void reset() {
        //初始化名称
        name = null;
        //初始化尺寸
        height = 0;
        // With zero width and height, hasSize is false until a model is loaded again.
        width = 0;
        //清空页面参数
        params.clear();
        //清空变量
        variables.clear();
        //解除图层的容器关联
        for (LayerBase layer : layers)
            layer.detach(this);
        //设置背景层
        if (background != null) {
            background.detach(this);
            background = null;
        }
        //设置地址信息
        if (address != null) {
            address.detach(this);
            address = null;
        }
        // The list is cleared only after each layer has been detached from this page.
        layers.clear();
    }

    /**
     * 刷新所有图层
     */
    public void refresh() {
        // Resets every page layer, the background and the address group so each rebuilds its state
        // on the next draw.
        for (LayerBase layer : layers)
            layer.reset();
        if (background != null)
            background.reset();
        if (address != null)
            address.reset();
    }

    /**
     * 是否包含指定图层（含组内子图层）
     * @param layer 图层
     * @return 包含返回true, 否则返回false
     */
    public boolean hasLayer(LayerBase layer) {
        // Checks direct membership first, then the address group's children, then the children of
        // each page-level ItemGroup.
        if (layer == null)
            return false;
        if (layer == background || layer == address || layers.contains(layer))
            return true;
        if (address != null && address.containsChild(layer))
            return true;
        for (LayerBase item : layers) {
            if (item instanceof ItemGroup && ((ItemGroup) item).containsChild(layer))
                return true;
        }
        return false;
    }

    @Override
    public void attachLayer(LayerBase data) {
        // The argument is not used; a full redraw is posted only when a host is set and the page
        // has a size.
        if (host != null && width > 0 && height > 0)
            host.postInvalidate();
    }

    @Override
    public boolean undoCommand(UndoRecorder recorder, String command, String argument, Serializable[] data) throws Exception {
        int len = data == null ? 0 : data.length;
        // Undoes only "add": each record's index is removed in record order, so [(3,A),(3,B)]
        // removes index 3 twice, taking out A and then B.
        boolean matched = "add".equals(command) && len > 0;
        if (matched) {
            //查找目标图层
            ItemGroup group = findLayer(argument);
            //获取到组并使用其子图层，未获取组使用全局图层
            List<LayerBase> myLayers = group == null ? layers : group.getChildren();
            //移除建立的图层
            for (int i = 0; i < len; i++) {
                ChangeEvent.ChangeRecord tdiff = (ChangeEvent.ChangeRecord) data[i];
                //从当前选中的画布中移除
                myLayers.remove(tdiff.getIndex());
            }
            // As in redo, page-level changes post a redraw and group changes mark the group dirty.
            if (group == null) {
                //更新全局层
                attachLayer(null);
            } else {
                //更新组
                group.markDirty(true);
            }
        }
        return matched;
    }

    /**
     * 获取图层列表
     * @param addInfo 是否包含背景层和地址信息图层
     * @return 图层列表
     */
    @Override
    public List<LayerBase> getLayers(boolean addInfo) {
        // With addInfo, a new list is built with the background and address first, then the page
        // layers; otherwise the live list is returned.
        if (addInfo) {
            List<LayerBase> layers = new ArrayList<>();
            if (getBackground() != null)
                layers.add(getBackground());
            if (getAddress() != null)
                layers.add(getAddress());
            layers.addAll(getLayers());
            return layers;
        }
        return layers;
    }

    @Override
    public boolean insertLayers(int index, LayerBase... layers) {
        // Returns false only for a null or empty array; otherwise true, even if every layer was
        // skipped.
        if (layers == null || layers.length < 1)
            return false;
        //记录添加的图层索引
        List<ChangeEvent.ChangeRecord> indexes = new ArrayList<>();
        //默认添加到最前面
        if (index < 0 || index > this.layers.size())
            index = this.layers.size();
        //倒序遍历，这样能保证正序布局
        LayerBase lastLayer = null;
        // Iterating from the last layer and inserting each at the same index keeps the given
        // order. An index outside 0 to size appends at the end.
        for (int i = layers.length - 1; i >= 0; i--) {
            //添加到集合中
            lastLayer = layers[i];
            // Nulls and layers already on the page are skipped, so duplicates are never inserted.
            if (lastLayer != null && !this.layers.contains(lastLayer)) {
                lastLayer.attach(this);
                // A GroupLayer is attached but not inserted itself: its children are spliced into
                // the page list in its place, and each child is recorded for undo.
                if (lastLayer instanceof GroupLayer) {
                    List<LayerBase> children = ((GroupLayer)lastLayer).getLayerData().getLayers();
                    for (int n = children.size() - 1; n >= 0; n--) {
                        LayerBase ilayer = children.get(n);
                        ilayer.attach(this);
                        this.layers.add(index, ilayer);
                        if (listener != null)
                            indexes.add(0, new ChangeEvent.ChangeRecord(index, ilayer.getResolvedData()));
                    }
                } else {
                    this.layers.add(index, lastLayer);
                }
                // Records are prepended, so they end up in forward order, all with the same index,
                // which is the form redoCommand and undoCommand replay.
                if (listener != null && !(lastLayer instanceof GroupLayer))
                    indexes.add(0, new ChangeEvent.ChangeRecord(index, lastLayer.getResolvedData()));
                if (layerListener != null)
                    layerListener.onLayerAdded(lastLayer);
            }
        }
        applyStyle(ChangeEvent.obtain("add", indexes));
        //通知选中状态变化
        addLayers(layers);
        //更新整个视图
        attachLayer(lastLayer);
        return true;
    }

    @Override
    public boolean moveLayer(int index1, int index2) {
        // Both indexes must lie within the page layer list.
        if (index1 < 0 || index2 < 0 || index1 >= layers.size() || index2 >= layers.size())
            return false;
        //记录移动操作
        if (listener != null) {
            // The two layers swap places rather than shifting the others: moving 0 and 3 in
            // [A,B,C,D] gives [D,B,C,A].
            applyStyle(ChangeEvent.obtain("move", index1, index2));
        }
        //更新层级排序
        Collections.swap(layers, index1, index2);
        //更新整个视图
        attachLayer(null);
        if (layerListener != null)
            layerListener.onLayerMoved(index1, index2);
        return true;
    }

    /**
     * 添加分层到父容器
     */
    public final void attachLayers() {
        // Sets this page as the container of the background, the address group and every page
        // layer, including nested group children, without needing a host.
        bindLayerTree(background);
        bindLayerTree(address);
        for (LayerBase layer : layers)
            bindLayerTree(layer);
    }

    public final void bindLayerTree(LayerBase layer) {
        if (layer == null)
            return;
        // Recurses only into ItemGroup children; other layers just get the container.
        layer.setContainer(this);
        if (layer instanceof ItemGroup) {
            for (LayerBase child : (List<LayerBase>) ((ItemGroup)layer).getChildren()) {
                bindLayerTree(child);
            }
        }
    }

    public interface ViewHost {
        void requestLayout();
        void postInvalidate();
        /**
         * The rectangle form ignores its bounds by default and invalidates the whole view.
         */
        default void postInvalidate(int left, int top, int right, int bottom) {
            postInvalidate();
        }
    }

    /**
     * Receives layer edits made through this page; each call happens after the list has already
     * changed.
     */
    public interface LayerListener {
        //移动了图层
        void onLayerMoved(int fromIndex, int toIndex);
        //添加了图层
        void onLayerAdded(LayerBase data);
        //删除了图层
        void onLayerRemoved(LayerBase layer);
        //当redo or undo状态变化
        void onLayerChanged(UndoRecorder listener, boolean undo, boolean redo);
        //图层选中状态发生变化
        void onSelectionChanged(LayerBase layer);
    }
}
