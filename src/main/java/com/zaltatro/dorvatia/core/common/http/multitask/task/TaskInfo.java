package com.zaltatro.dorvatia.core.common.http.multitask.task;

import android.os.SystemClock;

/**
 * The type Task info.
 *
 * @param <I> the type parameter
 */
public class TaskInfo<I> {

    /**
     * The Data.
     */
    public final I data;

    /**
     * The Throwable.
     */
    public final Throwable throwable;

    /**
     * The Priority.
     */
    public final int priority;

    /**
     * The Create time.
     */
    public final long createTime = SystemClock.elapsedRealtime();

    /**
     * The Run count.
     */
    public int runCount = 0;

    /**
     * The Start time.
     */
    public long startTime;

    /**
     * The End time.
     */
    public long endTime;

    /**
     * Instantiates a new Task info.
     *
     * @param data      the data
     * @param throwable the throwable
     * @param priority  the priority
     */
    public TaskInfo(I data, Throwable throwable, int priority) {
        // createTime uses elapsedRealtime, so wall-clock changes do not affect it; throwable
        // captures the submitting call stack rather than a failure.
        this.data = data;
        this.throwable = throwable;
        this.priority = priority;
    }

}
