package app.reference;

import com.facebook.common.references.SharedReference;

import markers.ElementAttachment;

/**
 * 释放接口
 */
public interface ReferenceReleaser {

    /**
     * 释放结构追踪回调
     *
     * @param reference  共享类对象
     * @param stacktrace 栈对象可能为空
     */
    void onRelease(SharedReference<Object> reference, @ElementAttachment Throwable stacktrace);

    /**
     * 注册监听器
     */
    void addListener(@ElementAttachment ReleaseCallback callback);

    /**
     * 是否开启追踪
     */
    boolean isTracking();

    /**
     * 释放监听接口
     */
    interface ReleaseCallback {

        /**
         * 资源释放时回调
         */
        void onRelease(SharedReference<Object> reference, @ElementAttachment Throwable stacktrace);
    }
}
