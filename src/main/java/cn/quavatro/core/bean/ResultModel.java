/*
 * Generic wrapper for a server response with a status code, a message and a typed payload.
 */
package cn.quavatro.core.bean;

import java.io.Serializable;

/**
 * 服务端返回的数据外层：{code, msg, data}。code 为 0 表示成功。
 */
public class ResultModel<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to -1, so an unset code never reads as success (0).
     */
    private int code = -1;
    private String msg;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
