/*
 * Runs tasks after a delay, or repeatedly, by keeping them in a priority queue ordered by
 * remaining delay and handing each due task to the inherited TaskExecutor.execute. scheduleTask
 * adds to the queue under its monitor and wakes any waiter, then ensureSchedulerStarted posts a
 * SchedulerLoop to this executor's HandlerThread unless one is already registered in
 * schedulerThread. The loop waits on the queue monitor until the head is due, and re-queues
 * periodic tasks. When it finds the queue empty it clears its registration and checks again, so a
 * task added in the meantime still gets a loop. remove searches both the delay queue and the base
 * task queue.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.zaltatro.dorvatia.core.common.http.multitask.task.ErrorReporter;
import com.zaltatro.dorvatia.core.common.http.multitask.core.collection.ListableQueue;

import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ScheduledTaskExecutor<T extends Runnable, L extends ListableQueue<T>> extends TaskExecutor<T, L> {

    /**
     * The Delay queue.
     */
    private PriorityQueue<DelayedTask> delayQueue = new PriorityQueue<DelayedTask>();

    /**
     * The Scheduler thread.
     */
    private AtomicReference<SchedulerLoop> schedulerThread = new AtomicReference<SchedulerLoop>();

    /**
     * Each instance starts its own HandlerThread during construction; the scheduler loop runs on
     * it and holds that thread for as long as the delay queue has entries.
     */
    private Handler handler = createSchedulerHandler();

    private static Handler createSchedulerHandler() {
        HandlerThread thread = new HandlerThread("ScheduledTaskExecutor");
        thread.start();
        return new Handler(thread.getLooper());
    }

    /**
     * Execute.
     *
     * @param target the target
     */
    @Override
    public void execute(final T target) {
        // Bypasses the delay queue entirely, so the target goes straight to a worker or the base
        // task queue.
        super.execute(target);
    }

    /**
     * Schedule task.
     *
     * @param target      the target
     * @param delayMillis the delay millis
     * @param periodMillis the period millis
     */
    public void scheduleTask(final T target, final long delayMillis, final long periodMillis) {
        // Trigger time is absolute on the elapsedRealtime clock, e.g. now 10,000 with delay 500
        // gives 10,500; a period of 0 or less makes the task run once.
        final DelayedTask task = new DelayedTask(target, (SystemClock.elapsedRealtime() + delayMillis), periodMillis);
        synchronized (delayQueue) {
            delayQueue.add(task);
            // Wakes a loop that is waiting on an older head, so it re-reads the head and shortens
            // its wait if this task is due sooner.
            delayQueue.notifyAll();
        }
        ensureSchedulerStarted();
    }

    @Override
    public boolean remove(Object obj) {
        boolean removed = false;
        synchronized (delayQueue) {
            Iterator<DelayedTask> iterator = delayQueue.iterator();
            while (iterator.hasNext()) {
                DelayedTask task = iterator.next();
                // Matches the DelayedTask itself by identity, or any DelayedTask whose wrapped
                // runnable obj accepts as equal, as a RunnableMatcher does; every match is
                // removed, not just the first.
                if (task == obj || (obj != null && obj.equals(task.runnable))) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        // The non-short-circuit | makes the base queue search run even when the delay queue
        // already had a match.
        return removed | super.remove(obj);
    }

    private void ensureSchedulerStarted() {
        SchedulerLoop thread = null;
        synchronized (delayQueue) {
            // With an empty queue no loop is created, so scheduling nothing starts nothing.
            if (delayQueue.size() > 0) {
                thread = new SchedulerLoop();
            }
        }
        // The compare-and-set lets only one loop be registered at a time; if one already runs,
        // this new instance is dropped, and the running loop sees the new task through notifyAll.
        if (thread != null && schedulerThread.compareAndSet(null, thread)) {
            try {
                handler.post(thread);
            } catch (Throwable t) {
                // With throwErrors set, the registration is cleared so a later scheduleTask can
                // post again, and the failure goes to ErrorReporter; otherwise it is rethrown.
                if (throwErrors) {
                    schedulerThread.compareAndSet(thread, null);
                    ErrorReporter.report(t, "fail_to_create_thread", "fail to create thread"
                            + " in ensurePrestart()" + " of ScheduleTaskExecutor" + ": " + t.getMessage());
                } else {
                    throw t;
                }
            }
        }
    }

    /**
     * The type Scheduler loop.
     */
    private final class SchedulerLoop implements Runnable {

        @Override
        public void run() {
            for (; ; ) {
                synchronized (delayQueue) {
                    long sleepTime = 0;
                    DelayedTask task = delayQueue.peek();
                    if (task != null) {
                        // A positive sleepTime means the head is not yet due; peek and poll happen
                        // under the same lock, so the polled task is the one that was peeked.
                        sleepTime = task.triggerTime - SystemClock.elapsedRealtime();
                        if (sleepTime <= 0) {
                            task = delayQueue.poll();
                        }
                    }
                    if (task != null) {
                        if (sleepTime <= 0) {
                            ScheduledTaskExecutor.super.execute(task.runnable);
                            if (task.isPeriodic()) {
                                // The next trigger counts from dispatch time, not from the old
                                // trigger, e.g. dispatched at 10,520 with period 500 gives 11,020;
                                // re-adding places it by its new delay.
                                task.reschedule();
                                ScheduledTaskExecutor.this.delayQueue.add(task);
                            }
                        } else {
                            try {
                                // wait releases the monitor, so scheduleTask can add and notify
                                // meanwhile; after waking, the loop always re-reads the head
                                // rather than assuming this task is due.
                                ScheduledTaskExecutor.this.delayQueue.wait(sleepTime);
                            } catch (InterruptedException ignore) {
                            }
                        }
                        continue;
                    }
                }
                // 检测是否还未移除
                if (schedulerThread.compareAndSet(SchedulerLoop.this, null)) {
                    // Closes the race where scheduleTask added a task after this loop saw the
                    // queue empty: that call's compare-and-set failed while this loop was still
                    // registered.
                    ensureSchedulerStarted();
                }
                return;
            }
        }

    }


    /** The type Delayed task. */
    public final class DelayedTask implements Delayed {

        @Override
        public int compareTo(@NonNull Delayed o) {
            // Orders by remaining delay so the queue head is the task with the earliest trigger
            // time.
            return compareDelay(o);
        }

        /**
         * Instantiates a new Delayed task.
         *
         * @param runnable      the runnable
         * @param triggerTime   the trigger time
         * @param periodMillis the period millis
         */
        DelayedTask(final T runnable, long triggerTime, long periodMillis) {
            super();
            this.runnable = runnable;
            this.period = periodMillis;
            this.triggerTime = triggerTime;
        }

        /**
         * Is periodic boolean.
         *
         * @return the boolean
         */
        boolean isPeriodic() {
            // scheduleTask given period 0 creates a one-shot task.
            return period > 0;
        }

        /**
         * Reschedule.
         */
        void reschedule() {
            triggerTime = (SystemClock.elapsedRealtime() + period);
        }

        @Override
        public long getDelay(@NonNull final TimeUnit timeUnit) {
            return timeUnit.convert(triggerTime - SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS);
        }

        /**
         * Compare delay int.
         *
         * @param obj the obj
         * @return the int
         */
        public int compareDelay(@NonNull final Delayed obj) {
            // The millisecond difference is cast to int, e.g. delays 300 and 1,200 give -900,
            // placing the first task ahead.
            return (int) (getDelay(TimeUnit.MILLISECONDS) - obj.getDelay(TimeUnit.MILLISECONDS));
        }

        /**
         * Gets runnable.
         *
         * @return the runnable
         */
        public T getRunnable() {
            return runnable;
        }

        /**
         * The Runnable.
         */
        final T runnable;


        /**
         * The Trigger time.
         */
        long triggerTime;

        /**
         * The Period.
         */
        final long period;
    }
}
