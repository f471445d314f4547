package com.zaltatro.dorvatia.allinone.base.net.request.executor;

/**
 * Runs request work off the calling thread.
 */
public interface TaskRunner {
    void execute(Runnable task, int priority);
}
