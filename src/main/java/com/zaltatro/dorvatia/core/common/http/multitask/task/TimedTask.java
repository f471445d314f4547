package com.zaltatro.dorvatia.core.common.http.multitask.task;

import android.os.SystemClock;

/**
 * The type Timed task.
 *
 * @description 加入TaskInfo信息的Runnable
 * @param <I> the type parameter
 */
public class TimedTask<I extends Comparable<I>> implements Runnable {

    /**
     * Instantiates a new Timed task.
     *
     * @param data      the data
     * @param priority  the priority
     * @param target    the target
     * @param throwable the throwable
     */
    public TimedTask(final I data, final int priority, final Runnable target, final Throwable throwable) {
        this.runnable = target;
        this.info = new TaskInfo<>(data, throwable, priority);
    }

    /**
     * Gets runnable.
     *
     * @return the runnable
     */
    public Runnable getRunnable() {
        return runnable;
    }

    @Override
    public void run() {
        // A TimedTask reused by a periodic schedule counts every firing here.
        info.runCount++;
        info.startTime = SystemClock.elapsedRealtime();
        runnable.run();
        // endTime is set only when the wrapped runnable returns normally; after a throw it keeps
        // its previous value (0 on the first run).
        info.endTime = SystemClock.elapsedRealtime();
    }

    /**
     * The Runnable.
     */
    final Runnable runnable;

    /**
     * The Info.
     */
    final TaskInfo<I> info;

}
