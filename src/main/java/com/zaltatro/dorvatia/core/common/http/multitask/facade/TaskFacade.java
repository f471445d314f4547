/*
 * Static entry points that forward every call to TaskDispatcher.getInstance(). executeCpu and
 * executeIo pass task type 1 or 2 with priority 2, and scheduleDelayed passes period 0, so the
 * task runs once. executeImmediate posts to the UI-thread path with no delay. errorCallback is
 * read by ErrorReporter for each failure report.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.facade;

import android.support.v4.util.ArrayMap;

import com.zaltatro.dorvatia.core.common.http.multitask.task.ErrorCallback;
import com.zaltatro.dorvatia.core.common.http.multitask.dispatch.TaskDispatcher;

import java.lang.ref.WeakReference;
import java.util.Map;

public class TaskFacade {

    public static void executeCpu(Runnable runnable) {
        // Any type other than 2 is treated as CPU work.
        TaskDispatcher.getInstance().execute(1, 2, runnable);
    }

    public static void executeIo(Runnable runnable) {
        TaskDispatcher.getInstance().execute(2, 2, runnable);
    }

    public static void executeIoWithPriority(final int priority, Runnable runnable) {
        TaskDispatcher.getInstance().execute(2, priority, runnable);
    }

    public static void schedulePeriodically(final Runnable runnable, final long delayMillis, final long periodMillis) {
        TaskDispatcher.getInstance().executePeriodically(runnable, delayMillis, periodMillis);
    }

    public static void scheduleDelayed(final Runnable runnable, final long delayMillis) {
        TaskDispatcher.getInstance().executePeriodically(runnable, delayMillis, 0);
    }

    public static boolean removeTask(final Runnable runnable) {
        return TaskDispatcher.getInstance().removeTask(runnable);
    }

    public static boolean cancelTask(final Runnable runnable) {
        return TaskDispatcher.getInstance().cancelTask(runnable);
    }

    public static void executeImmediate(Runnable task) {
        TaskDispatcher.getInstance().executeDelayed(task, 0);
    }

    private static boolean debugEnabled;

    /**
     * While null, failures handed to ErrorReporter are dropped.
     */
    public static ErrorCallback errorCallback;

    private static final Map<String, WeakReference<Object>> weakCache = new ArrayMap<>();
}
