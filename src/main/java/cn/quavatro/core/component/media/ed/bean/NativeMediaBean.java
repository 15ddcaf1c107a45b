/*
 * Read-only carrier for one native ad item. It has no setters, so its values come from whatever
 * fills the object, and callers read them through the getters.
 */
package cn.quavatro.core.component.media.ed.bean;

import com.mh.shortx.module.bean.common.Icon;

import java.io.Serializable;
import java.util.List;

/**
 * 自有信息流广告：type 为 1 及以下时单图，大于 1 时多图；app 为 true 时点击下载或拉起应用（params 为拉起参数），
 * 否则打开 url
 */
public class NativeMediaBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private int type;
    private String title;
    private String desc;
    private boolean app;
    private String params;
    private String url;
    /**
     * May be null or empty. Nothing here checks that its size agrees with type.
     */
    private List<Icon> images;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isApp() {
        return app;
    }

    public String getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public List<Icon> getImages() {
        return images;
    }
}
