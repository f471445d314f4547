package com.zaltatro.dorvatia.core.common.http.multitask.core;

import com.zaltatro.dorvatia.core.common.http.multitask.task.ErrorReporter;
import com.zaltatro.dorvatia.core.common.http.multitask.core.collection.ListableQueue;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The type Task executor.
 *
 * @param <T> the type parameter
 * @param <L> the type parameter
 */
public class TaskExecutor<T extends Runnable, L extends ListableQueue<T>> {

    /**
     * The Lock.
     */
    protected ReentrantLock lock;

    /**
     * The Task queue.
     */
    protected L taskQueue;

    /**
     * The Workers.
     */
    protected Set<Worker> workers;

    /**
     * The Max size.
     */
    protected volatile int maxSize;

    /**
     * When set, thread creation failures are reported instead of rethrown.
     */
    boolean throwErrors = false;

    /**
     * The Thread pool.
     */
    ExecutorService threadPool;

    /**
     * Remove boolean.
     *
     * @param runnable the runnable
     * @return the boolean
     */
    public boolean remove(final Object runnable) {
        // Only tasks still queued are reached, and one already given to a worker keeps running.
        // The loop goes on until remove reports false, so duplicates all go.
        boolean removed = false;
        // no queue lock here
        while (taskQueue.remove(runnable)) {
            removed = true;
        }
        return removed;
    }

    /**
     * Execute.
     *
     * @param target the target
     */
    public void execute(final T target) {
        // The lock makes the size check and the worker registration one step, so two submitters
        // cannot both take the last free slot.
        this.lock.lock();
        try {
            if (workers.size() < maxSize) {

                // The new worker gets the task directly as firstTask, skipping the queue;
                // newWorker registers it before the pool starts it, so the count already includes
                // it.
                final Worker worker = newWorker(target);
                if (worker != null) {
                    try {
                        threadPool.execute(worker);
                        return;
                    } catch (Throwable t) {
                        if (throwErrors) {
                            // On rejection the slot is released and the task is queued, so an
                            // existing worker can still pick it up.
                            removeWorker(worker);
                            enqueue(target);
                            ErrorReporter.report(t, "fail_to_create_thread", "fail to create thread"
                                    + " in execute(T task)" + " of TaskExecutor" + ": " + t.getMessage());
                            return;
                        } else {
                            removeWorker(worker);
                            throw t;
                        }
                    }
                }
            }
            // At capacity the task waits here until a running worker polls it.
            enqueue(target);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Sets max size.
     *
     * @param maxSize the max size
     */
    public final void setMaxSize(int maxSize) {
        // 0 is allowed: no new workers start, and running ones leave after their current task.
        if (maxSize < 0) {
            throw new IllegalArgumentException("maxSize should not less than 0");
        }
        this.lock.lock();
        try {
            this.maxSize = maxSize;
            // Raising the limit starts workers for queued tasks right away; lowering it stops
            // nothing here, since workers leave in runWorker after their current task.
            if (!taskQueue.isEmpty() && workers.size() < this.maxSize) {
                for (int i = workers.size(); i < this.maxSize; i++) {
                    // Polls while holding the lock and may wait about 30 ms; null ends the loop.
                    final T task = pollTask(null);
                    final Worker worker = newWorker(task);
                    if (worker == null) {
                        return;
                    }
                    try {
                        threadPool.execute(worker);
                        continue;
                    } catch (Throwable t) {
                        if (throwErrors) {
                            removeWorker(worker);
                            if (task != null) {
                                enqueue(task);
                            }
                            ErrorReporter.report(t, "fail_to_create_thread", "fail to create thread"
                                    + " in setLimitSize(int limitSize)" + " of TaskExecutor" + ": " + t.getMessage());
                            return;
                        } else {
                            removeWorker(worker);
                            throw t;
                        }
                    }
                }
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * New worker worker.
     *
     * @param target the target
     * @return the worker
     */
    protected Worker newWorker(final T target) {
        // Callers treat null as nothing left to run and stop starting workers.
        if (target == null) {
            return null;
        }
        final Worker worker = new Worker(target);
        workers.add(worker);
        return worker;
    }

    /**
     * Enqueue.
     *
     * @param task the task
     */
    protected void enqueue(final T task) {
        taskQueue.add(task);
    }

    /**
     * Gets tasks.
     *
     * @return the tasks
     */
    public Collection<T> getQueuedTasks() {
        return taskQueue.toList();
    }

    /**
     * Gets max size.
     *
     * @return max size
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Poll task t.
     *
     * @param worker the worker
     * @return the t
     */
    protected T pollTask(Worker worker) {
        // Three timed polls of 10 ms, so an idle worker lingers about 30 ms before exiting; a poll
        // that throws counts as an attempt, and an interrupt ends the polling at once.
        int i = 0;
        while (i < 3) {
            try {
                final Runnable poll = taskQueue.poll(10, TimeUnit.MILLISECONDS);
                if (poll != null) {
                    // Unchecked cast; only T is ever added through enqueue.
                    return (T) poll;
                }
                i++;
            } catch (Throwable t) {
                if (t instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    return null;
                }
                i++;
            }
        }
        return null;
    }

    /**
     * Run worker.
     *
     * @param worker the worker
     */
    final void runWorker(final Worker worker) {
        // Runs firstTask, then keeps taking queued tasks until pollTask returns null.
        worker.thread = Thread.currentThread();
        while (worker.firstTask != null || (worker.firstTask = pollTask(worker)) != null) {
            try {
                beforeExecute(worker.thread, worker.firstTask);
                Throwable thrown = null;
                try {
                    worker.firstTask.run();
                } catch (RuntimeException ex) {
                    thrown = ex;
                    this.lock.lock();
                    try {
                        removeWorker(worker);
                    } finally {
                        this.lock.unlock();
                    }
                    throw ex;
                } catch (Error err) {
                    thrown = err;
                    throw err;
                } catch (Throwable ex) {
                    thrown = ex;
                    throw new Error(ex);
                } finally {
                    afterExecute(worker.firstTask, thrown);
                }
            } finally {
                // Cleared even after a failure, so the loop condition polls for the next task.
                worker.firstTask = null;
                ++worker.completedTasks;
            }
            this.lock.lock();
            try {
                // Shrinking happens here: e.g. max lowered from 4 to 3 with 4 workers makes the
                // first one to finish a task leave without starting a replacement.
                if (workers.size() > maxSize) {
                    removeWorker(worker);
                    return;
                }
            } finally {
                this.lock.unlock();
            }
            // An interrupted worker exits through processWorkerExit, which may start replacements
            // for queued tasks.
            if (worker.thread.isInterrupted()) {
                processWorkerExit(worker);
                return;
            }
        }
        processWorkerExit(worker);
    }

    /**
     * 删除现有的worker状态
     * NOTE: The worker lock must be held when calling this method.
     *
     * @param worker the worker
     */
    protected void removeWorker(final Worker worker) {
        // A null worker is ignored.
        if (worker != null) {
            this.workers.remove(worker);
        }
    }

    private void processWorkerExit(final Worker worker) {
        // Holds a worker that could not be handed to the pool; it is then run on the current thread.
        Worker addedWorker = null;
        this.lock.lock();
        try {
            removeWorker(worker);

            // Refills free slots from the queue; e.g. max 3 with 1 remaining worker starts up to 2
            // new ones.
            if (taskQueue.size() > 0) {
                if (workers.size() < maxSize) {
                    for (int i = workers.size(); i < maxSize; i++) {
                        // pollTask waits under the lock and returns null once other workers have
                        // drained the queue.
                        addedWorker = newWorker(pollTask(worker));
                        if (addedWorker == null) {
                            break;
                        }
                        try {
                            threadPool.execute(addedWorker);
                            // Nulling marks a successful hand-off, so only a worker the pool
                            // rejected runs below.
                            addedWorker = null;
                        } catch (Throwable t) {
                            if (throwErrors) {
                                ErrorReporter.report(t, "fail_to_create_thread", "fail to create thread"
                                        + " in processWorkerExit(Worker worker)" + " of TaskExecutor" + ": "
                                        + t.getMessage());
                                // With throwErrors set, the rejected worker stays registered and
                                // runs below on this thread.
                                break;
                            } else {
                                removeWorker(addedWorker);
                                throw t;
                            }
                        }
                    }
                }
            }
        } finally {
            this.lock.unlock();
        }
        if (addedWorker != null) {
            // Runs after unlocking so the lock is not held while tasks execute.
            runWorker(addedWorker);
        }
    }

    /**
     * Before execute.
     *
     * @param t the t
     * @param r the r
     */
    protected void beforeExecute(final Thread t, final T r) {
    }

    /**
     * After execute.
     *
     * @param r the r
     * @param t the t
     */
    protected void afterExecute(final T r, final Throwable t) {
    }

    /**
     * The type Worker.
     */
    protected class Worker implements Runnable {

        /**
         * Instantiates a new Worker.
         *
         * @param firstTask the first task
         */
        Worker(final T firstTask) {
            this.firstTask = firstTask;
        }

        @Override
        public void run() {
            runWorker(this);
        }

        /**
         * The Completed task.
         */
        volatile long completedTasks;
        /**
         * The First task.
         */
        T firstTask;

        /**
         * The Thread.
         */
        Thread thread;


    }


}
