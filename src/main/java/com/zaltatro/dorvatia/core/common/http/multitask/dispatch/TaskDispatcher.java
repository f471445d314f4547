/*
 * Routes work by kind: execute wraps the task in a TimedTask for the CPU or IO TaskExecutor,
 * executePeriodically sends it to a ScheduledTaskExecutor, and executeDelayed posts it to a UI
 * handler, tracked in uiTaskMap so it can be cancelled. After each execute, rebalance starts at
 * most one Rebalancer, running every 500 ms while either queue has a backlog. It moves max-size
 * capacity toward the overloaded pool, then restores the base sizes and cancels itself once both
 * queues drain. removeTask searches immediate work and cancelTask delayed work, each also
 * forwarding to fallbackExecutor when present.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.dispatch;

import android.os.Handler;

import com.zaltatro.dorvatia.core.common.http.multitask.task.TimedTask;
import com.zaltatro.dorvatia.core.common.http.multitask.core.ScheduledTaskExecutor;
import com.zaltatro.dorvatia.core.common.http.multitask.core.TaskExecutor;
import com.zaltatro.dorvatia.core.common.http.multitask.core.collection.BlockingQueue;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class TaskDispatcher implements Executor {

    /**
     * Returns the shared executor.
     *
     * @return the shared executor
     */
    public static Executor getInstance() {
        // Returns the static instance field, which is initialised to a DefaultExecutor.
        return instance;
    }

    @Override
    public void execute(int taskType, int priority, Runnable task) {
        // Only taskType 2 counts as IO; any other value, e.g. 1, goes to the CPU executor.
        final boolean isCpu = taskType != 2;
        // The Throwable is created here, so TaskInfo records the submitting call stack; the second
        // argument marks the task kind, 1 for CPU and 2 for IO.
        final TimedTask timedTask = new TimedTask<>(priority, isCpu ? 1 : 2, task,
                new Throwable(isCpu ? "executeTask" : "executeIOTask"));
        if (isCpu) {
            cpuExecutor.execute(timedTask);
        } else {
            ioExecutor.execute(timedTask);
        }
        rebalance();
    }

    @Override
    public void executePeriodically(final Runnable runnable, final long delay, final long period) {
        // Negative delay and period are clamped to 0, and period 0 makes the scheduled task
        // one-shot; the kind code is 3 for one-shot and 4 for periodic.
        final TimedTask task = new TimedTask<>(2, period <= 0 ? 3 : 4, runnable,
                new Throwable("executeTaskPeriodically"));
        scheduledExecutor.scheduleTask(task, Math.max(delay, 0), Math.max(period, 0));
    }

    @Override
    public void executeDelayed(Runnable task, long delay) {
        final TimedTask uiTask = new TimedTask<Integer>(0, 5, task,
                new Throwable(delay <= 0 ? "executeOnUiThread" : "executeOnUiThreadDelayed")) {
            @Override
            public void run() {
                super.run();
                synchronized (uiTaskMap) {
                    uiTaskMap.remove(getRunnable());
                }
            }
        };
        synchronized (uiTaskMap) {
            // Putting and posting under the same lock means the task's own removal in run cannot
            // happen before the put; posting the same runnable again replaces the map entry.
            uiTaskMap.put(task, uiTask);
            if (delay <= 0) {
                uiHandler.post(uiTask);
            } else {
                uiHandler.postDelayed(uiTask, delay);
            }
        }
    }

    @Override
    public boolean removeTask(Runnable runnable) {
        boolean removed = false;
        if (runnable != null) {
            // The matcher lets each executor's removal compare against the runnable wrapped inside
            // queued TimedTasks.
            final RunnableMatcher matcher = new RunnableMatcher(runnable);
            // |= does not short-circuit, so every executor is searched even after a match.
            removed |= cpuExecutor.remove(matcher);
            removed |= ioExecutor.remove(matcher);
            if (fallbackExecutor != null) {
                removed |= fallbackExecutor.removeTask(runnable);
            }
        }
        return removed;
    }

    @Override
    public boolean cancelTask(Runnable runnable) {
        boolean removed = false;
        if (runnable != null) {
            // Only scheduled work, UI-thread posts and the fallback are searched; tasks given to
            // execute are handled by removeTask.
            removed |= scheduledExecutor.remove(new RunnableMatcher(runnable));
            synchronized (uiTaskMap) {
                final TimedTask uiTask = uiTaskMap.remove(runnable);
                if (uiTask != null) {
                    // The handler is given the posted TimedTask, not the caller's runnable, since
                    // that wrapper is what was posted.
                    uiHandler.removeCallbacks(uiTask);
                    removed = true;
                }
            }
            if (fallbackExecutor != null) {
                removed |= fallbackExecutor.cancelTask(runnable);
            }
        }
        return removed;
    }


    private void rebalance() {
        // The cheap null check skips allocation; the compare-and-set below still guarantees only
        // one Rebalancer is started.
        if (rebalanceState.get() == null
                && (cpuExecutor.getQueuedTasks().size() > 0 || ioExecutor.getQueuedTasks().size() > 0)) {
            final Rebalancer rebalancer = new Rebalancer();
            if (rebalanceState.compareAndSet(null, rebalancer)) {
                // First run after 100 ms, then every 500 ms, through this dispatcher's scheduled
                // executor.
                executePeriodically(rebalancer, 100, 500);
            }
        }
    }

    private boolean isOverloaded(TaskExecutor executor) {
        // Overloaded means more tasks queued than the max size, e.g. 9 queued with max 8 gives
        // 1.125; with max 0, any backlog gives infinity and no backlog gives NaN, which compares
        // false.
        return (executor.getQueuedTasks().size() * 1.0f / executor.getMaxSize()) > 1.0f;
    }

    class Rebalancer implements Runnable {
        @Override
        public void run() {
            final boolean overloadCpu = isOverloaded(cpuExecutor);
            final boolean overloadIo = isOverloaded(ioExecutor);
            if (overloadCpu && !overloadIo) {
                // Capacity moves only while the donor stays above half its base size, in steps of
                // a tenth of its current max, at least 1; e.g. IO max 8 with base 8 gives delta 1,
                // leaving IO 7 and adding 1 to CPU.
                if (ioExecutor.getMaxSize() > ioPoolSize / 2) {
                    int delta = ioExecutor.getMaxSize() / 10;
                    if (delta < 1) {
                        delta = 1;
                    }
                    ioExecutor.setMaxSize(ioExecutor.getMaxSize() - delta);
                    // Raising the max makes setMaxSize start workers for queued tasks at once.
                    cpuExecutor.setMaxSize(cpuExecutor.getMaxSize() + delta);
                }
            } else if (!overloadCpu && overloadIo) {
                if (cpuExecutor.getMaxSize() > cpuPoolSize / 2) {
                    int delta = cpuExecutor.getMaxSize() / 10;
                    if (delta < 1) {
                        delta = 1;
                    }
                    cpuExecutor.setMaxSize(cpuExecutor.getMaxSize() - delta);
                    ioExecutor.setMaxSize(ioExecutor.getMaxSize() + delta);
                }
            } else if (cpuExecutor.getQueuedTasks().size() == 0
                    && ioExecutor.getQueuedTasks().size() == 0) {
                // Both queues are empty, so each pool returns to its base size.
                cpuExecutor.setMaxSize(cpuPoolSize);
                ioExecutor.setMaxSize(ioPoolSize);
                // The state is cleared before cancelling so a later rebalance() can start a new
                // instance, and cancelTask(this) matches only this instance by identity.
                if (rebalanceState.compareAndSet(this, null)) {
                    cancelTask(this);
                }
            }
        }
    }

    private int cpuPoolSize;

    private int ioPoolSize;

    private TaskExecutor cpuExecutor;

    private TaskExecutor ioExecutor;

    private ScheduledTaskExecutor<TimedTask, BlockingQueue<TimedTask>> scheduledExecutor;

    private Executor fallbackExecutor;

    private AtomicReference<Rebalancer> rebalanceState;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Clamps to 2..4: 8 cores give min(7, 4) = 4, and 2 cores give max(2, 1) = 2.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    private static Executor instance = new DefaultExecutor();

    private Handler uiHandler;

    /**
     * Guarded by synchronizing on the map itself, in executeDelayed, in the tasks' run and in
     * cancelTask.
     */
    private Map<Runnable, TimedTask> uiTaskMap;

    private static final String TAG = "d";
}
