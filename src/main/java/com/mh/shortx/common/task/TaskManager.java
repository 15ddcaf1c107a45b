package com.mh.shortx.common.task;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

/**
 * Stand-in written from its callers: tells whether a score task can still be done by a user.
 * ScoreTaskHelper records each task that the server counted (its time, per user and task, in the
 * app's task info); a task is done for its interval once it was done interval_num times within the
 * last interval seconds, as the server counts.
 */
public class TaskManager {

    private static TaskManager instance;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("app_task_info", Context.MODE_PRIVATE);
    }

    private static String key(long uid, long taskId) {
        return "score_task_" + uid + "_" + taskId;
    }

    /**
     * The number of times the task may still be done in its interval; below 0 means done for this
     * interval. A task without a limit per interval stays open.
     */
    public int checkTask(long uid, long taskId, int interval, int intervalNum) {
        if (interval < 1 || intervalNum < 1) {
            return 1;
        }
        long since = System.currentTimeMillis() / 1000 - interval;
        int done = 0;
        for (String time : prefs().getString(key(uid, taskId), "").split(",")) {
            if (!time.isEmpty() && Long.parseLong(time) > since) {
                done++;
            }
        }
        return done < intervalNum ? intervalNum - done : -1;
    }

    /**
     * Records that the user did the task now (the server counted it).
     */
    public void recordTask(long uid, long taskId) {
        String key = key(uid, taskId);
        prefs().edit().putString(key, prefs().getString(key, "") + System.currentTimeMillis() / 1000 + ",").apply();
    }
}
