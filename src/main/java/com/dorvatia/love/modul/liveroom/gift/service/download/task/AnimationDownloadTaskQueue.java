/*
 * Registers one download task per gift id and moves tasks between a CDN priority queue and a P2P
 * priority queue. Executors on each queue take tasks and run them. add only registers tasks, in
 * order. The transferTo...Download methods clear CDN-pending and put tasks on the CDN queue.
 * transferAllToPendingByPriority marks tasks CDN-pending so that CDN executors skip them. After a
 * download-all, and when P2P is allowed, it also feeds them to the P2P queue. Queue order comes
 * from the tasks' compareTo, priority first and then sequence.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.task;

import android.util.SparseArray;

import com.dorvatia.love.common.thread.BackgroundExecutor;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class AnimationDownloadTaskQueue {

    public static final String                                  TAG = "AniDownloadQueue";
    /**
     * Each registration or transfer takes a larger sequence, so among tasks of equal priority the
     * one queued earlier runs first.
     */
    private AtomicInteger mAtomicInteger = new AtomicInteger();

    /**
     * Keyed by giftId, so a second add for the same gift is ignored.
     */
    private        SparseArray<IAnimationDownloadTask> mAllIndexDownloadTask;
    /**
     * Keeps registration order for the bulk transfer methods.
     */
    private List<IAnimationDownloadTask> mAllOrderedDownloadTask;
    /**
     * Each queue stays null when its thread count is 0, or for P2P when canP2P is false. Every use
     * checks for null.
     */
    private        BlockingQueue<IAnimationDownloadTask>        mCDNTaskQueue;
    private        BlockingQueue<IAnimationDownloadTask>        mP2PTaskQueue;
    private        AnimationDownloadTaskExecutor               mCDNTaskExecutors[];
    private        AnimationDownloadTaskExecutor               mP2PTaskExecutors[];
    private boolean                              isCdnQueueRuning = false;
    private boolean                              isP2PQueueRuning = false;
    /**
     * Set by the first download-all. After that, pending transfers also put tasks on the P2P
     * queue.
     */
    private boolean                              hasTriggerAllToDownload = false;
    private boolean                              canP2PDownload = false;

    /**
     * The arrays are only sized here. startTaskExecutor fills them with new executors.
     */
    public AnimationDownloadTaskQueue(int nCDNThreads, int nP2PThreads, boolean canP2P) {
        this.canP2PDownload = canP2P;
        mAllIndexDownloadTask = new SparseArray<IAnimationDownloadTask>();
        mAllOrderedDownloadTask = new ArrayList<IAnimationDownloadTask>();
        if (nCDNThreads > 0) {
            mCDNTaskQueue = new PriorityBlockingQueue<IAnimationDownloadTask>();
            mCDNTaskExecutors = new AnimationDownloadTaskExecutor[nCDNThreads];
        }

        if (this.canP2PDownload && nP2PThreads > 0) {
            mP2PTaskQueue = new PriorityBlockingQueue<IAnimationDownloadTask>();
            mP2PTaskExecutors = new AnimationDownloadTaskP2PExecutor[nP2PThreads];
        }
    }

    public void startAllExecutor() {
        startTaskExecutor(1);
        startTaskExecutor(2);
    }

    public void stopAllExecutor() {
        stopTaskExecutor(1);
        stopTaskExecutor(2);
    }

    // nType: 1 为 CDN 队列，其余为 P2P 队列
    public void startTaskExecutor(int nType) {
        // nType 1 selects the CDN side and any other value selects P2P. The flag is set before the
        // executors are built, so a second start returns early.
        boolean isQueueRuning = nType == 1 ? this.isCdnQueueRuning : this.isP2PQueueRuning;
        AnimationDownloadTaskExecutor executors[] = nType == 1 ? this.mCDNTaskExecutors : this.mP2PTaskExecutors;
        BlockingQueue<IAnimationDownloadTask> queue = nType == 1 ? this.mCDNTaskQueue : this.mP2PTaskQueue;

        if (isQueueRuning) {
            return;
        }

        if (nType == 1) {
            this.isCdnQueueRuning = true;
        } else {
            this.isP2PQueueRuning = true;
        }

        MyDebugLog("startTaskExecutor(" + nType + ")");
        if (executors != null) {
            for (int i = 0; i < executors.length; i++) {
                if (nType == 1) {
                    executors[i] = new AnimationDownloadTaskExecutor(queue);

                } else {
                    executors[i] = new AnimationDownloadTaskP2PExecutor(queue);
                }
                // Each executor is handed to BackgroundExecutor as a Runnable. The executors share
                // one queue, so a task goes to whichever executor takes it first.
                BackgroundExecutor.getInstance().execute(executors[i]);
            }
        }

        MyDebugLog(">>>>>isCdnQueueRuning=" + this.isCdnQueueRuning + ", isP2PQueueRuning=" + this.isP2PQueueRuning);
    }

    /**
     * Quits each executor and clears its slot, so the next start builds fresh ones. Tasks still in
     * the queue are kept.
     */
    public void stopTaskExecutor(int nType) {
        boolean isQueueRuning = nType == 1 ? this.isCdnQueueRuning : this.isP2PQueueRuning;
        AnimationDownloadTaskExecutor executors[] = nType == 1 ? this.mCDNTaskExecutors : this.mP2PTaskExecutors;

        if (!isQueueRuning) {
            return;
        }

        if (nType == 1) {
            this.isCdnQueueRuning = false;
        } else {
            this.isP2PQueueRuning = false;
        }
        MyDebugLog("stopTaskExecutor(" + nType + ")");
        if (executors != null) {
            for (int i = 0; i < executors.length; i++) {
                if (executors[i] != null) {
                    executors[i].quit();
                    executors[i] = null;
                }
            }
        }
        MyDebugLog(">>>>>isCdnQueueRuning=" + this.isCdnQueueRuning + ", isP2PQueueRuning=" + this.isP2PQueueRuning);
    }

    public void add(List<AnimationDownloadItem> itemList, String domain, AnimationDownloadTask.AnimationDownloadTaskCallBack callBack) {
        if (itemList == null) {
            return ;
        }
        MyDebugLog("add() totalNum=" + itemList.size());
        for (AnimationDownloadItem item : itemList) {
            add(item, domain, callBack);
        }
    }

    /**
     * The first registration of a giftId wins. A new task gets DEFAULT priority, a fresh sequence
     * and CDN-pending cleared, but it is not put on any queue yet.
     */
    public void add(AnimationDownloadItem item, String host, AnimationDownloadTask.AnimationDownloadTaskCallBack callBack) {

        if (item == null) {
            return;
        }

        IAnimationDownloadTask task = mAllIndexDownloadTask.get(item.giftId, null);
        if (task != null) {
            return;
        }

        task = new AnimationDownloadTask(item, host, callBack);
        task.setPriority(AnimationDownloadPriority.DEFAULT);
        task.setSequence(mAtomicInteger.incrementAndGet());
        task.setCdnPending(false);
        mAllIndexDownloadTask.put(item.giftId, task);
        mAllOrderedDownloadTask.add(task);
    }


    public void transferToDownload(AnimationDownloadItem item, final AnimationDownloadPriority priority) {
        IAnimationDownloadTask pendingTask = mAllIndexDownloadTask.get(item.giftId, null);

        // Skips unknown, running and finished tasks, and any task that already has the requested
        // priority. For example, transferToDownload(item, DEFAULT) on a task fresh from add does
        // nothing.
        if (pendingTask == null ||
            pendingTask.isRunning() ||
            pendingTask.isFinish() ||
            pendingTask.getPriority() == priority) {
            MyDebugLog("-----return transferToDownload priority=" + priority + ", giftName=" + item.giftName + ", url=" + item.giftUrl);
            if (pendingTask != null) {
                MyDebugLog("        isRunning=" +  pendingTask.isRunning() + ", isFinish=" + pendingTask.isFinish());
            }
            return ;
        }
        MyDebugLog("do transferToDownload priority=" + priority + ", giftName=" + item.giftName + ", url=" + item.giftUrl);

        if (this.mCDNTaskQueue != null) {
            // The task leaves the queue before its priority and sequence change. A
            // PriorityBlockingQueue orders an element only when it is inserted, so changing its
            // key in place would leave it out of order.
            this.mCDNTaskQueue.remove(pendingTask);
        }
        pendingTask.setPriority(priority);
        pendingTask.setSequence(mAtomicInteger.incrementAndGet());
        pendingTask.setCdnPending(false);
        // Lets run try P2P first when the queue allows it, and fall back to CDN if that fails.
        pendingTask.useP2P(this.canP2PDownload, true);
        // A task already in the queue was taken out above, so it is added again here and sorted
        // by its new priority.
        if (this.mCDNTaskQueue != null &&!this.mCDNTaskQueue.contains(pendingTask)) {
            this.mCDNTaskQueue.add(pendingTask);
        }
    }

    /**
     * Queues on the CDN every idle, unfinished task whose priority equals the argument, each with
     * a new sequence and CDN-pending cleared. A task already in the queue is not added twice.
     */
    public void transferAllToDownloadByPriority(final AnimationDownloadPriority priority) {
        MyDebugLog("transferAllToDownloadByPriority(" + priority + ")--------------");
        int needDownloadNum = 0;
        // Set even when no task matches, so later pending transfers go to the P2P queue.
        this.hasTriggerAllToDownload = true;

        for(IAnimationDownloadTask task  : mAllOrderedDownloadTask) {
            if (task.isRunning() || task.isFinish() || task.getPriority() != priority) {
                continue;
            }

            task.setSequence(mAtomicInteger.incrementAndGet());
            task.setCdnPending(false);
            task.useP2P(this.canP2PDownload, true);
            if(this.mCDNTaskQueue != null && !this.mCDNTaskQueue.contains(task)) {
                this.mCDNTaskQueue.add(task);
            }
            needDownloadNum += 1;
        }
        MyDebugLog("-------------------------- needDownloadNum=" + needDownloadNum);
    }

    /**
     * Marks matching idle, unfinished tasks CDN-pending. CDN executors then drop them when they
     * take them.
     */
    public void transferAllToPendingByPriority(final AnimationDownloadPriority priority) {
        MyDebugLog("transferAllToPendingByPriority(" + priority + ")---------------");
        int needPendingNum = 0;
        int needP2P = 0;

        for(IAnimationDownloadTask task  : mAllOrderedDownloadTask) {
            if (task.isRunning() || task.isFinish() || task.getPriority() != priority) {
                continue;
            }
            task.setCdnPending(true);

            // 已经触发过，把所有 CDNPending 下载都转交给 P2P 去入队
            if (this.hasTriggerAllToDownload &&
                this.canP2PDownload) {
                if (this.mP2PTaskQueue != null && !this.mP2PTaskQueue.contains(task)) {
                    task.useP2P(true, false);
                    this.mP2PTaskQueue.add(task);
                    needP2P += 1;
                }
            }
            needPendingNum += 1;
        }
        MyDebugLog("------------------------------ needPendingNum=" + needPendingNum + ",canP2PDownload=" + this.canP2PDownload + ",needP2P=" + needP2P);
    }

    /**
     * The body is empty, so calls only build their message strings.
     */
    public static void MyDebugLog(String msg) {
    }

}
