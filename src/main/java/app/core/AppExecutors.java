/*
 * Submitted tasks run one after another in submission order on one worker thread, so they never
 * overlap. The shared instance is built on first getInstance; release shuts it down and clears the
 * field, and the next getInstance builds a fresh executor.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在单个后台线程中逐个执行任务，并可将任务切换到主线程执行。
 */
public class AppExecutors {

    public final ExecutorService executor;

    public Handler mainHandler;

    public static AppExecutors instance = null;

    /**
     * 释放管理器
     */
    public static void release() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    public AppExecutors() {
        executor = Executors.newSingleThreadExecutor();
    }

    /** 获取实例 */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    /**
     * After shutdown, submitted tasks are dropped without error.
     */
    public void runBackground(Runnable runnable) {
        if (!executor.isShutdown()) {
            executor.execute(runnable);
        }
    }

    public void runOnMain(Runnable runnable) {
        // On the main thread the task runs at once and synchronously, not queued behind pending
        // messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public final void shutdown() {
        executor.shutdown();
        // getMainHandler rebuilds the handler if it is needed again.
        mainHandler = null;
    }
}
