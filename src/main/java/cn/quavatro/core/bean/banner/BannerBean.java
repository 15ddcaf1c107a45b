/*
 * Banner data holding its pages as a list.
 */
package cn.quavatro.core.bean.banner;

import cn.quavatro.bean.BaseBean;

import java.util.ArrayList;

/**
 * 轮播图数据（列表类型 20），items 为各页
 */
public class BannerBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private ArrayList<BannerItemBean> items;

    /**
     * Returns the bean's own list, so changes to it change the bean.
     */
    public ArrayList<BannerItemBean> getItemBeans() {
        return items;
    }

    /**
     * 至少有一页即有效
     */
    @Override
    public boolean isValid() {
        return items != null && items.size() > 0;
    }
}
