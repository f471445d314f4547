/*
 * Runs tasks on one process-wide cached thread pool, created the first time getInstance loads the
 * Holder class. RequestBuilderImpl falls back to it when no runner is set.
 */
package com.zaltatro.dorvatia.allinone.base.net.request.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务处理实现，封装了线程池
 *
 */

public class TaskExecutor implements TaskRunner {

    private ExecutorService pool;

    public static TaskExecutor getInstance() {
        return Holder.instance;
    }

    private TaskExecutor(){
        pool = Executors.newCachedThreadPool();
    }

    @Override
    public void execute(final Runnable task, int priority) {
        pool.submit(task);
    }

    private static class Holder {
        private static TaskExecutor instance = new TaskExecutor();
    }
}
