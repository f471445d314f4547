/*
 * One shared cached thread pool runs background tasks. Threads are created on demand and reused
 * when idle, and they are named cp-background-1, cp-background-2 and onward from an atomic
 * counter. execute and post are the same call, and a null task is dropped.
 */
package com.dorvatia.love.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's pool of background threads.
 */
public final class BackgroundExecutor {

    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "cp-background-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM running once other threads end.
            t.setDaemon(true);
            return t;
        }
    });

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        if (task != null) {
            pool.execute(task);
        }
    }

    public void post(Runnable task) {
        execute(task);
    }
}
