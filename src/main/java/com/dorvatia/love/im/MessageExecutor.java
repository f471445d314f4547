/*
 * Runs posted tasks one at a time, in submission order, on a single named thread; a task's
 * RuntimeException is logged instead of being lost in the discarded Future.
 */
package com.dorvatia.love.im;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MessageExecutor {
    /**
     * Core and maximum size are both 1 with an unbounded queue, so the 10000 ms keep-alive never
     * applies and tasks queue up instead of being rejected.
     */
    private ExecutorService executor = new ThreadPoolExecutor(1, 1, 10000, TimeUnit.MILLISECONDS, new
            LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("im-msg-thread", 3));

    public void post(@NonNull Runnable runnable) {
        // Checked despite the NonNull annotation; a null task is ignored.
        if (runnable == null) {
            return;
        }

        final Runnable task = runnable;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Log.e("MessageExecutor", "message task failed", e);
                }
            }
        });
    }
}
