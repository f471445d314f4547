/*
 * Implements Executor with standard library pools and the main-thread Handler. execute ignores the
 * type and priority and submits to one cached thread pool; executePeriodically uses a
 * single-thread scheduled pool; executeDelayed posts to the main looper. scheduledFutures maps
 * each caller's runnable to the runnable actually scheduled and its future, so cancelTask can find
 * it, and a one-shot wrapper deletes its own entry after running.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultExecutor implements Executor {

    private final ExecutorService cachedPool = Executors.newCachedThreadPool();

    private final ScheduledExecutorService scheduledPool = Executors.newScheduledThreadPool(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * ArrayMap is not thread safe, so every access synchronizes on this map.
     */
    private final Map<Runnable, Pair<Runnable, ScheduledFuture>> scheduledFutures = new ArrayMap<>();

    @Override
    public void execute(int taskType, int priority, Runnable task) {
        cachedPool.execute(task);
    }

    @Override
    public void executePeriodically(final Runnable runnable, final long delay, final long period) {
        // A period of zero or less becomes a single run after the delay.
        if (period <= 0) {
            final Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    // The entry is removed only after run returns; if the runnable throws, the
                    // entry stays in the map.
                    runnable.run();
                    synchronized (scheduledFutures) {
                        scheduledFutures.remove(runnable);
                    }
                }
            };
            synchronized (scheduledFutures) {
                // Negative delays are clamped to 0, so they run as soon as the pool thread is
                // free.
                final ScheduledFuture scheduledFuture = scheduledPool.schedule(wrapper, Math.max(delay, 0), TimeUnit.MILLISECONDS);
                // Keyed by the caller's Runnable, so scheduling the same runnable again replaces
                // the entry and cancelTask reaches only the latest schedule.
                scheduledFutures.put(runnable, new Pair<Runnable, ScheduledFuture>(wrapper, scheduledFuture));
            }
        } else {
            synchronized (scheduledFutures) {
                final ScheduledFuture scheduledFuture = scheduledPool.scheduleAtFixedRate(runnable, Math.max(delay, 0), period, TimeUnit.MILLISECONDS);
                // Fixed-rate tasks have no wrapper, so the pair holds the caller's runnable
                // itself.
                scheduledFutures.put(runnable, new Pair<Runnable, ScheduledFuture>(runnable, scheduledFuture));
            }
        }
    }

    @Override
    public void executeDelayed(Runnable task, long delay) {
        if (delay <= 0) {
            mainHandler.post(task);
        } else {
            mainHandler.postDelayed(task, delay);
        }
    }

    @Override
    public boolean removeTask(Runnable runnable) {
        if (cachedPool instanceof ThreadPoolExecutor) {
            // ThreadPoolExecutor.remove only takes out a task still waiting in the pool's queue,
            // not one already running.
            return ((ThreadPoolExecutor) cachedPool).remove(runnable);
        }
        return false;
    }

    @Override
    public boolean cancelTask(Runnable runnable) {
        // Main-handler posts of this runnable are dropped whatever the scheduled pool finds, but
        // the return value reports only the scheduled pool.
        mainHandler.removeCallbacks(runnable);
        if (scheduledPool instanceof ScheduledThreadPoolExecutor) {
            boolean removed = false;
            synchronized (scheduledFutures) {
                final Pair<Runnable, ScheduledFuture> pair = scheduledFutures.get(runnable);
                if (pair != null && pair.first != null && pair.second != null) {
                    scheduledFutures.remove(runnable);
                    // First tries to drop the scheduled runnable from the pool's queue; only if
                    // that fails is the future cancelled, interrupting it if it is running.
                    removed = ((ScheduledThreadPoolExecutor) scheduledPool).remove(pair.first)
                            || pair.second.cancel(true);
                }
            }
            return removed;
        }
        return false;
    }
}
