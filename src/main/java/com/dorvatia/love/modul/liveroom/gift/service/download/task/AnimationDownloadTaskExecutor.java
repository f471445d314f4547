/*
 * Consumes tasks from a blocking queue that other executors share. run blocks on take until a task
 * arrives, hands it to process, and repeats while the volatile isRunning flag stays set. process
 * decides whether this executor runs the task on its own thread. A task it skips has already been
 * removed from the queue, so it is dropped here. quit clears the flag and calls interrupt on this
 * object.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.task;

import java.util.concurrent.BlockingQueue;

/**
 * manage run task in thread
 */
public class AnimationDownloadTaskExecutor extends Thread {

    private BlockingQueue<IAnimationDownloadTask>   taskQueue;
    private volatile                                boolean     isRunning = false;

    public AnimationDownloadTaskExecutor(BlockingQueue<IAnimationDownloadTask> queue) {
        this.taskQueue = queue;
        this.isRunning = false;
    }

    public final void quit() {

        // isRunning is set only inside run, so a quit that comes before run starts does nothing.
        if (this.isRunning) {
            this.isRunning = false;
            this.interrupt();
        }
    }

    @Override
    public final void run() {
        IAnimationDownloadTask task;

        this.isRunning = true;

        while(this.isRunning) {
            try {
                task = taskQueue.take();

            } catch (InterruptedException e) {
                // An interrupt while the flag is still set is ignored and the loop takes again.
                // Otherwise the interrupt is re-raised and the loop ends.
                if (this.isRunning) {
                    continue;
                }
                this.interrupt();
                return;
            }
            this.process(task);
        }
    }

    protected void process(IAnimationDownloadTask task) {
        // The CDN executor runs a task only when it is neither CDN-pending nor already running.
        if (!task.isCdnPending() && !task.isRunning()) {
            task.run();
        }
    }
}
