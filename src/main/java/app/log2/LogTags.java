/*
 * Shared log tag strings for job logging and network-request logging.
 */
package app.log2;

public final class LogTags {

    //通用的JOB日志
    public static String JOB_TAG = "Job";
    //通用的网络请求日志
    public static String NET_TAG = "Net";

}
