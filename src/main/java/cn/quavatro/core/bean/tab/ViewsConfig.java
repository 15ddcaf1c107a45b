/*
 * Gives typed lookups into the page configuration. Numeric ids are turned into string keys before
 * the maps are read. A missing map or key gives null for a single page and an empty list for a
 * multi-list page, so callers need not null-check the lists.
 */
package cn.quavatro.core.bean.tab;

import cn.quavatro.core.bean.view.DataViewBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 页面配置（config/common/views.json）：tabs 为底部标签，view 为按编号的单个列表页，views 为按编号或名称的多列表页
 */
public class ViewsConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TabViewBean> tabs;
    private Map<String, DataViewBean> view;
    private Map<String, List<DataViewBean>> views;

    public List<TabViewBean> getTabs() {
        return tabs;
    }

    public DataViewBean getView(int id) {
        // Keys are decimal strings, so getView(7) looks up "7". A missing map or key yields null.
        return view == null ? null : view.get(String.valueOf(id));
    }

    public List<DataViewBean> getViews(int id) {
        return getViews(String.valueOf(id));
    }

    /**
     * 返回一个新列表，找不到时为空列表
     */
    public List<DataViewBean> getViews(String key) {
        List<DataViewBean> list = views == null ? null : views.get(key);
        // The list is copied so a caller can reorder or remove entries without changing the
        // configuration map. The DataViewBean elements are not copied but shared.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
