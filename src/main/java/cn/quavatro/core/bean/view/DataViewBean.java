/*
 * Describes one list page: its data path, the extra cell ids it registers, and which list
 * behaviours are on. The no-argument constructor keeps spanNum at 1; the full constructor takes
 * every value as given. The copy constructor lets a caller change path on a copy while the
 * configured instance stays as it was. isValid only looks at path.
 */
package cn.quavatro.core.bean.view;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 一个列表页的描述：key 标识，name 标题，path 数据接口路径，cids 额外注册的 cell 类型，
 * refreshEnable 下拉刷新，loadmodeEnable 加载更多，toTopEnable 返回顶部，spanNum 列数，staggered 瀑布流，
 * emptyText 无数据时的提示，nodataText 到底时的提示（为空则不显示），cacheMode 缓存方式
 */
public class DataViewBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String name;
    private String path;
    private int[] cids;
    private boolean refreshEnable;
    private boolean loadmodeEnable;
    private boolean toTopEnable;
    /**
     * The initializer gives one column whenever the no-argument constructor is used and nothing
     * later assigns the field. The full constructor stores whatever is passed, even 0.
     */
    private int spanNum = 1;
    private boolean staggered;
    private String emptyText;
    private String nodataText;
    private int cacheMode;

    public DataViewBean() {
    }

    public DataViewBean(String key, String name, String path, int[] cids, boolean refreshEnable, boolean loadmodeEnable,
                        boolean toTopEnable, int spanNum, boolean staggered, String emptyText, String nodataText, int cacheMode) {
        this.key = key;
        this.name = name;
        this.path = path;
        // The array is stored by reference, not copied.
        this.cids = cids;
        this.refreshEnable = refreshEnable;
        this.loadmodeEnable = loadmodeEnable;
        this.toTopEnable = toTopEnable;
        this.spanNum = spanNum;
        this.staggered = staggered;
        this.emptyText = emptyText;
        this.nodataText = nodataText;
        this.cacheMode = cacheMode;
    }

    /**
     * The copy is field by field and cids still points at the same array, so writing an element
     * through one bean shows in the other. A null other throws NullPointerException.
     */
    public DataViewBean(DataViewBean other) {
        this(other.key, other.name, other.path, other.cids, other.refreshEnable, other.loadmodeEnable,
                other.toTopEnable, other.spanNum, other.staggered, other.emptyText, other.nodataText, other.cacheMode);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the stored array itself, so writing into it changes this bean and any copy made from
     * it.
     */
    public int[] getCids() {
        return cids;
    }

    public boolean isRefreshEnable() {
        return refreshEnable;
    }

    public boolean isLoadmodeEnable() {
        return loadmodeEnable;
    }

    public boolean isToTopEnable() {
        return toTopEnable;
    }

    public int getSpanNum() {
        return spanNum;
    }

    public boolean isStaggered() {
        return staggered;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public String getNodataText() {
        return nodataText;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    /**
     * 有数据接口路径即有效
     */
    public boolean isValid() {
        // Only path counts. A bean with a path but no key or name is valid, and one with a null or
        // empty path is not.
        return !TextUtils.isEmpty(path);
    }
}
