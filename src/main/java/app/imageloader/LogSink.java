package app.imageloader;

/**
 * 图片加载日志回调
 */
public interface LogSink {

    /**
     * 记录错误
     *
     * @param msg 消息体
     * @param tr  异常信息
     */
    void logError(String msg, Throwable tr);

    /**
     * 记录事件
     *
     * @param tag   日志标记
     * @param event 事件类型
     * @param size  大小
     */
    void logEvent(String tag, int event, int size);

}
