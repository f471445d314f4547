package com.zaltatro.dorvatia.core.common.http.multitask.executor;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;

/**
 * Runs work on the IO pool at a priority, or on the main thread.
 */
public class TaskExecutor {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(int priority, Runnable task) {
        TaskFacade.executeIoWithPriority(priority, task);
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }
}
