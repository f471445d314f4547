/*
 * Keeps named download queues in a map that init builds once from a fixed list of specs; addTask
 * and dispatch look up a queue by name and hand the request to it, and an unknown name does
 * nothing. init must run before either, because queueMap stays null until then. Only one queue is
 * defined: an HttpDownloadTask named FxBigGiftQueue.
 */
package com.dorvatia.love.common.download;

import com.zaltatro.dorvatia.core.common.http.HttpConfig;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DownloadQueue {
    /**
     * Static, so the once-only guard covers the whole process even though lock belongs to the
     * instance.
     */
    private static boolean initialized = false;
    private Object lock = new Object();
    private ConcurrentMap<String, DownloadTask> queueMap;
    private QueueSpec[] queues;


    private DownloadQueue() {
    }

    private static class DownloadQueueHolder {
        private static final DownloadQueue instance = new DownloadQueue();
    }

    public static DownloadQueue getInstance() {
        return DownloadQueueHolder.instance;
    }

    /**
     * Only the first caller builds the queues. A later call waits until they are built, then
     * returns at once.
     */
    public synchronized DownloadQueue init() {
        boolean isExists;
        synchronized (lock) {
            if (initialized) return this;
            isExists = initialized;
            initialized = true;
        }
        if (!isExists) {
            // The value from HttpConfig.getMaxRetry goes into the spec's threads slot, which
            // createQueue passes on as the concurrent queue count.
            queues = new QueueSpec[]{
                    QueueSpec.create("FxBigGiftQueue", HttpConfig.getMaxRetry(), "BigGift:zip")
            };
            queueMap = new ConcurrentHashMap<>();
            for (int i = 0; i < queues.length; i++) {
                QueueSpec spec = queues[i];
                DownloadTask queue = createQueue(spec.name, spec.threads, spec.dir, spec.retries);
                if (null != queue) {
                    queueMap.put(spec.name, queue);
                }
            }
            // release the queue spec array
            queues = null;
        }
        return this;
    }

    public int addTask(String filename, String requestURL, File saveDir, String queueName, int priority) {
        DownloadTask queue = queueMap.get(queueName);
        if (null == queue) {
            // -1 means no queue has that name; otherwise the queue's own result is returned.
            return -1;
        }
        return queue.addTask(filename, requestURL, saveDir, priority);
    }

    public void dispatch(String queueName, String requestURL, String filePath, int priority) {
        DownloadTask queue = queueMap.get(queueName);
        if (null == queue) {
            return;
        }
        // dispatch forwards to the named queue's cancelTask; an unknown queue name is ignored.
        queue.cancelTask(requestURL, filePath, priority);
    }

    private DownloadTask createQueue(String name, int concurrentQueueNum, String savePath, int retryTimes) {
        DownloadTask queue = new HttpDownloadTask();
        queue.configure(name, concurrentQueueNum, savePath, retryTimes);
        return queue;
    }

    private static class QueueSpec {
        String name;
        int threads;
        String dir;
        int retries;

        public static QueueSpec create(String name, int threads, String dir) {
            QueueSpec qs = new QueueSpec();
            qs.name = name;
            qs.threads = threads;
            qs.dir = dir;
            // Every spec gets 100 retries; create has no parameter to change it.
            qs.retries = 100;
            return qs;
        }
    }
}
