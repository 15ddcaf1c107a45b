/*
 * List footer state: a status code with an optional message, set together or one at a time.
 */
package cn.quavatro.core.bean.common;

import cn.quavatro.bean.BaseBean;

/**
 * 列表底部状态：0 隐藏，1 加载中，2 显示消息，3 显示消息及重新加载
 */
public class FooterBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private int status;
    private String msg;

    public FooterBean() {
    }

    public FooterBean(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    /**
     * Sets both fields at once. The status is not checked against the four known values.
     */
    public void set(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
