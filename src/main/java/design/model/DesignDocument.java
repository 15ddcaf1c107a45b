/*
 * Serializable, Gson-mapped model of one design: its pixel size, a background layer, a list of
 * ImageStyle layers, an optional GroupData address, counts and string parameters. The background
 * and the layer list are created on first access. scale pushes one pair of factors through the
 * size, background, every layer and the address so they stay proportional. clone builds a scaled
 * deep copy, and getMeasureHeight adds a valid address's height to the design height.
 * VisibilityBuilder separately collects entries that map a key to "visible" or "gone".
 */
package design.model;

import com.google.gson.annotations.SerializedName;

import app.layer.BackgroundLayer;

import app.util.AppUtils;

import model.GroupData;
import model.ImageStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设计文档
 * */
public class DesignDocument implements Serializable {

    /**
     * Changing this value makes documents serialized earlier with Java serialization fail to
     * deserialize.
     */
    private static final long serialVersionUID = -563380575829267156L;

    /**
     * These short JSON keys are the stored format. Renaming one makes existing JSON lose that
     * field.
     */
    @SerializedName("id")
    private long id;

    /**
     * This default holds for new documents. It also holds for JSON without a ver key, because Gson
     * runs the no-argument constructor when one exists.
     */
    @SerializedName("ver")
    private int version = 20221109;

    @SerializedName("n")
    private String name;

    @SerializedName("w")
    private int width;

    @SerializedName("h")
    private int height;


    @SerializedName("b")
    private BackgroundLayer background;

    @SerializedName("l")
    private ArrayList<ImageStyle> layers;

    @SerializedName("a")
    private GroupData address;

    @SerializedName("c")
    private HashMap counts;

    @SerializedName("cp")
    private HashMap<String, String> params;

    @SerializedName("uid")
    private long uid;

    public DesignDocument() {

    }

    /**
     * Background and layers stay null here; getBackground and getLayers create them on first use.
     */
    public DesignDocument(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public DesignDocument(String name, int width, int height, HashMap<String, String> params) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.params = params;
    }

    /**
     * Builds a map from key to "visible" or "gone". Null or empty keys are ignored, and every
     * method returns this for chaining. getVisibilities returns this same live map.
     */
    public static class VisibilityBuilder {

        public final HashMap<String, String> visibilities = new HashMap<>();

        /**
         * 设置指定键的可见性
         * */
        public VisibilityBuilder setVisible(String key, boolean visible){

            return visible ? show(key) : hide(key);
        }

        public HashMap<String, String> getVisibilities() {
            return visibilities;
        }

        /**
         * 隐藏一个项目
         * */
        public VisibilityBuilder hide(String key){
            if(key != null && !key.isEmpty()){
              visibilities.put(key, "gone");
            }
            return this;
        }

        /**
         * 移除值的可见设置
         * */
        public VisibilityBuilder remove(String key){

            if(key != null && !key.isEmpty()){
                visibilities.remove(key);
            }
            return this;
        }

        /**
         * 显示一个项目
         * */
        public VisibilityBuilder show(String key){

            if(key != null && !key.isEmpty()){
                visibilities.put(key, "visible");
            }
            return this;
        }
    }

    /**
     * Deep-copies the document and scales both axes by size divided by the shorter side, so the
     * copy's shorter side becomes size. E.g. 1080x1920 with size 540 gives factor 0.5 and 540x960.
     * When size already equals the shorter side, the copy is returned unscaled.
     */
    public DesignDocument clone(int size){
        DesignDocument doc = AppUtils.deepCopy(this);
        int min = Math.min(doc.width, doc.height);
        if(size != min){
            float cs = size * 1.0f / (doc.width >= doc.height ? doc.height : doc.width);
            doc.scale(cs, cs);
        }
        return doc;
    }

    /**
     * 获取设计项目地址
     * */
    public GroupData getAddress() {
        return address;
    }

    /**
     * 获取设计文档的背景层信息
     * */
    public BackgroundLayer getBackground() {
        // Created lazily from the current size. resize is called with the current width and height
        // on every access, so changes to the fields made without the setters, such as by
        // deserialization, reach the layer here.
        if(background == null){
            background = new BackgroundLayer(width, height);
        }
        background.resize(0, 0, width, height);
        return background;
    }

    public HashMap getCounts() {
        return counts;
    }

    /**
     * 获取设计图的高度
     * */
    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    /**
     * 获取设计层
     * */
    public ArrayList<ImageStyle> getLayers() {
        // Never returns null, even after setLayers(null); scale relies on this to iterate.
        if(layers == null){
            layers = new ArrayList<>();
        }
        return layers;
    }

    /**
     * 计算渲染自定义气高度
     * */
    public int getMeasureHeight(){
        // E.g. height 800 plus a valid address with height 120 gives 920; the sum is truncated to
        // int.
        return address != null && address.isValid() ? (int) (address.getH() + height) : height;
    }

    /**
     * 获取需要自定义渲染的宽度
     * */
    public int getMeasureWidth(){
        return width;
    }

    /**
     * 获取设计图命名
     * */
    public String getName() {
        return name;
    }


    /**
     * 获取额外参数
     * */
    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * 文档所属的用户
     * */
    public long getUid(){
        return uid;
    }

    /**
     * 获取设计文档的数据协议版本
     * */
    public int getVersion() {
        return version;
    }

    /**
     * 获取设计图的宽度
     * */
    public int getWidth() {
        return width;
    }

    /**
     * 文档是否有效
     * */
    public boolean isValid(){
        // Only width and height are checked, and both must be positive.
        return width > 0 && height > 0;
    }

    /**
     * 整个设计图像缩放
     * @param sx 水平缩放系数
     * @param sy 垂直缩放系数
     * */
    public void scale(float sx, float sy){
        // The cast truncates toward zero. E.g. width 1000 times 0.333 gives 333, so repeated
        // scaling can drift.
        width = (int) (width * sx);
        height = (int) (height * sy);
        // A missing background is not created here. An existing one is scaled, then resized to the
        // truncated new size.
        if(background != null){
            background.scale(sx, sy);
            background.resize(0, 0, width, height);
        }
        for (ImageStyle style : getLayers()){
            style.scale(sx, sy);
        }
        if(address != null){
            address.scale(sx, sy);
        }
    }

    /**
     * 设置绑定的内容
     * */
    public void setAddress(GroupData address) {
        this.address = address;
    }

    /**
     * 设置背景层
     * */
    public void setBackground(BackgroundLayer background) {
        this.background = background;
    }

    public void setCounts(HashMap counts) {
        this.counts = counts;
    }

    /**
     * 设置设计图的高度
     * */
    public void setHeight(int height) {
        this.height = height;
        // The field is set first because getBackground creates or resizes the background from the
        // current fields; the background then also receives setH.
        getBackground().setH(height);
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * 设置设计层
     * */
    public void setLayers(ArrayList<ImageStyle> layers) {
        this.layers = layers;
    }

    /**
     * 设置设计图的名称
     * */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置额外参数
     * */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * 设置用户
     * @param uid 用户ID
     * */
    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * 设置文档的数据协议版本
     * */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 设置设计图的宽度
     * */
    public void setWidth(int width) {
        this.width = width;
        // Same order as setHeight, applied to the width.
        getBackground().setW(width);
    }
}
