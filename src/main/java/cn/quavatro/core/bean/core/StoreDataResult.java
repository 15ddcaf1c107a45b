/*
 * Result of storing a file: a code and the file address.
 */
package cn.quavatro.core.bean.core;

import java.io.Serializable;

/**
 * 文件存储结果：code 为 0 表示已登记，url 为文件地址
 */
public class StoreDataResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The no-arg constructor leaves this at 0, which reads as registered.
     */
    private int code;
    private String url;

    public StoreDataResult() {
    }

    public StoreDataResult(int code, String url) {
        this.code = code;
        this.url = url;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
