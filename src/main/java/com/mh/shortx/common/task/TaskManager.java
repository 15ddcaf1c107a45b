package com.mh.shortx.common.task;

/**
 * Stand-in written from its callers: tells whether a score task can still be done by a user.
 * Nothing in the app records finished tasks on the device (the server keeps them), so every task
 * counts as open: the result is the number of times it may still be done in its interval.
 */
public class TaskManager {

    private static TaskManager instance;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Below 0 means done for this interval.
     */
    public int checkTask(long uid, long taskId, int interval, int intervalNum) {
        return Math.max(1, intervalNum);
    }
}
