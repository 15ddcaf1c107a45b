/*
 * Declares a single action with no arguments and no result.
 */
package app.runner;

/**
 * 简单可执行对象定义
 */
public interface Runner {
    void run();
}
