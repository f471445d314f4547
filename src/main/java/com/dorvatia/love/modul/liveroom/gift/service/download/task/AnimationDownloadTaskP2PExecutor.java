/*
 * Executor for the P2P queue. It runs a task only when it is CDN-pending, marked for P2P and not
 * running, which is the reverse of the base CDN check. Any other task taken from the queue is
 * dropped.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.task;

import java.util.concurrent.BlockingQueue;

public class AnimationDownloadTaskP2PExecutor extends AnimationDownloadTaskExecutor {

    public AnimationDownloadTaskP2PExecutor(BlockingQueue<IAnimationDownloadTask> queue) {
        super(queue);
    }

    @Override
    protected void process(IAnimationDownloadTask task) {
        if (task.isCdnPending() && task.useP2P() && !task.isRunning()) {
            task.run();
        }
    }
}
