/*
 * Holds one page of a list response: status code, message, a more-data flag, a base string, an
 * extra bean, and the raw item and header lists. All of them are set through plain setters.
 */
package cn.quavatro.core.bean;

import cn.quavatro.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 列表分页数据外层：{code, msg, has, base, extend, data[], header[]}，由 ResultItemsConverter 填充。
 * code 为 0 表示有数据，1 表示没有更多，其它为错误。
 */
public class ResultItemsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at -1, so a model whose code was never set reads as an error rather than as having
     * data.
     */
    private int code = -1;
    private String msg;
    /**
     * Defaults to true until a filler sets it.
     */
    private boolean hasData = true;
    private String base;
    private BaseBean extend;
    /**
     * Raw lists: the element types are whatever the filler put in, and callers must cast each
     * element.
     */
    private List data;
    private List header;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public BaseBean getExtend() {
        return extend;
    }

    public void setExtend(BaseBean extend) {
        this.extend = extend;
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }

    public List getHeader() {
        return header;
    }

    public void setHeader(List header) {
        this.header = header;
    }
}
