package com.zaltatro.dorvatia.core.common.http.multitask.dispatch;

/**
 * Both implementations treat a period of zero or less as a single delayed run; removeTask drops
 * unstarted immediate tasks, cancelTask drops delayed or periodic ones.
 */
public interface Executor {


    /**
     * Execute.
     *
     * @param taskType 任务类型，2 表示 IO 任务，其余为 CPU 任务
     * @param priority 线程池内部的优先级
     * @param task     the task
     */
    void execute(int taskType, int priority, Runnable task);

    /**
     * Execute periodically.
     *
     * @param runnable the runnable
     * @param delay    the delay
     * @param period   the period
     */
    void executePeriodically(Runnable runnable, long delay, long period);

    /**
     * Execute delayed.
     *
     * @param task  the task
     * @param delay the delay
     */
    void executeDelayed(Runnable task, long delay);

    /**
     * Remove boolean.
     *
     * @param runnable the runnable
     * @return the boolean
     */
    boolean removeTask(Runnable runnable);

    /**
     * Cancel boolean.
     *
     * @param runnable the runnable
     * @return the boolean
     */
    boolean cancelTask(Runnable runnable);

}
