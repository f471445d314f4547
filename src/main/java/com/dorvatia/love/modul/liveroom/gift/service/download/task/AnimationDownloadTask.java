/*
 * Downloads one gift animation zip on the thread that calls run, then reports the outcome through
 * the callback. run claims the task under its own monitor, builds the temp zip path and the fixed
 * URL, and short-circuits when the path is empty or the zip already exists. Otherwise it takes the
 * P2P route or the CDN route. The CDN route enqueues the download and then blocks in a wait loop.
 * The listener callbacks call notifyFinish, which stores the result, clears running and wakes that
 * loop. The monitor is shared with the synchronized flag accessors in BaseAnimationDownloadTask.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.task;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dorvatia.love.common.download.DownloadEngine;
import com.dorvatia.love.common.download.DownloadItem;
import com.dorvatia.love.common.download.DownloadManager;
import com.dorvatia.love.common.download.DownloadQueue;
import com.dorvatia.love.common.utils.FileUtils;
import com.dorvatia.love.modul.liveroom.gift.GifConfig;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;

import java.io.File;

public class AnimationDownloadTask extends BaseAnimationDownloadTask {

    private          String                      domain            = null;
    /**
     * 用于标记 debug 日志
     */
    private static int                         ID_SEED = 1;
    private        int                         id;
    private        AnimationDownloadItem       animationDownloadItem;
    private        AnimationDownloadTaskCallBack callBack;
    /**
     * Result passed to afterDownload: 0 means success, 1 means stopped or P2P failure with no
     * fallback, and 2 means a download error.
     */
    private        int                         downloadRet;

    /**
     * Set only in the CDN onStart, so it stays 0 for a cache hit, an empty path or a P2P download.
     */
    private long downloadStartTime;

    /**
     * A new task is idle and unfinished, and P2P stays off until the queue calls useP2P. Each
     * instance takes the next id for its log lines.
     */
    public AnimationDownloadTask(AnimationDownloadItem item, String domain, AnimationDownloadTaskCallBack callBack) {
        this.animationDownloadItem = item;
        this.domain = domain;
        this.callBack = callBack;
        this.finish = false;
        this.running = false;

        this.canP2P = false;
        this.tryCdnIfP2PFail = false;

        this.id = ID_SEED;
        ID_SEED += 1;
    }

    /**
     * Runs entirely on the calling executor thread. The callback fires on that same thread, once,
     * after the download has settled.
     */
    @Override
    public void run() {
        // [1]mutex
        synchronized (this) {
            // A task can sit in both the CDN and the P2P queues. This check under the lock stops a
            // second executor from running it while the first still is.
            if (this.running) {
                return;
            }
            this.running = true;
        }

        // [2]path
        String filename = animationDownloadItem.parseFileName();
        animationDownloadItem.animDirPath = File.separator + filename;
        animationDownloadItem.isLoading = true;

        // An empty path means parseFileName returned null. That is reported as result 2 without
        // any download attempt.
        String tmpZipPath = animationDownloadItem.getTmpZipAbsPath();
        String url        = GifConfig.INSTANCE.fixGiftResUrl(animationDownloadItem.giftUrl, domain);

        // [3]cache
        if (TextUtils.isEmpty(tmpZipPath)) {
            AnimationDownloadTaskQueue.MyDebugLog(this.id + " onError " + Thread.currentThread().getName() + " => null path" +
                    ", giftName=" + animationDownloadItem.giftName + ", url=" + animationDownloadItem.giftUrl);

            this.callBack.afterDownload(this.animationDownloadItem, 2, this.downloadStartTime);
            return;

        } else if (FileUtils.fileExists(tmpZipPath)) {
            AnimationDownloadTaskQueue.MyDebugLog(this.id + " found cache, afterDownload " + Thread.currentThread().getName() + " => giftName=" + animationDownloadItem.giftName +
                    ", url=" + animationDownloadItem.giftUrl);
            this.callBack.afterDownload(this.animationDownloadItem, 0, this.downloadStartTime);
            return;
        }

        // [4]download
        if (this.canP2P) {
            runAsP2P(url, tmpZipPath, filename);
        } else {
            runAsCDN(url, tmpZipPath, filename);
        }

        AnimationDownloadTaskQueue.MyDebugLog(this.id + " afterDownload " + Thread.currentThread().getName() +
                " => giftName=" + this.animationDownloadItem.giftName + ", url=" + this.animationDownloadItem.giftUrl);
        // When control gets here, both routes have finished and downloadRet is already set by
        // notifyFinish.
        this.callBack.afterDownload(this.animationDownloadItem, this.downloadRet, this.downloadStartTime);
    }

    private void runAsP2P(String url, String path, String filename) {
        AnimationDownloadTaskQueue.MyDebugLog(this.id + " runAsP2P " + Thread.currentThread().getName() + " => giftName=" + animationDownloadItem.giftName +
                ", path=" + path + ", url=" + animationDownloadItem.giftUrl);
        // The return value of addTask is read at once: 0 is success and any other value is
        // failure.
        int ret = DownloadQueue.getInstance().addTask(url, filename, new File(path),
                                               "FxBigGiftQueue", 0);
        if (ret == 0) {
            AnimationDownloadTaskQueue.MyDebugLog(this.id + " onComplete " + Thread.currentThread().getName() + " => giftName=" + animationDownloadItem.giftName +
                    ", url=" + animationDownloadItem.giftUrl);
            notifyFinish(0);

        } else {
            AnimationDownloadTaskQueue.MyDebugLog(this.id + " onError " + Thread.currentThread().getName() + " => giftName=" + animationDownloadItem.giftName +
                    ", url=" + animationDownloadItem.giftUrl);
            // Tasks moved to download by the queue have the CDN fallback on. Tasks moved to the
            // P2P queue get useP2P(true, false) and so finish with result 1.
            if (this.tryCdnIfP2PFail) {
                runAsCDN(url, path, filename);
            } else {
                notifyFinish(1);
            }
        }
    }

    /**
     * The AnimationDownloadItem rides along as the DownloadItem extra, so the listener can flip
     * its isLoading flag.
     */
    private void runAsCDN(String url, String tmpZipPath, String filename) {
        DownloadItem item = new DownloadItem(url, filename, tmpZipPath, url, "zip", false, false, 0)
                                .setExtra(this.animationDownloadItem);
        AnimationDownloadTaskQueue.MyDebugLog(this.id + " runAsCDN " + Thread.currentThread().getName() + " => giftName=" + animationDownloadItem.giftName +
                ", path=" + tmpZipPath + ", url=" + animationDownloadItem.giftUrl);
        DownloadManager.getInstance().enqueue(item, new DownloadEngine.DownloadListener2() {
            @Override
            public void onStart(DownloadItem item) {
                if (item.extra !=null) {
                    ((AnimationDownloadItem) item.extra).isLoading = true;
                }
                // The start time is stored on both the task and the DownloadItem, and is later
                // handed to afterDownload.
                AnimationDownloadTask.this.downloadStartTime = item.downloadStartTime = SystemClock.elapsedRealtime();
            }

            @Override
            public void onComplete(DownloadItem item) {
                AnimationDownloadTaskQueue.MyDebugLog(id + " onComplete " + Thread.currentThread().getName() + " => giftName=" + animationDownloadItem.giftName +
                           ", url=" + animationDownloadItem.giftUrl);
                if (item.extra !=null) {
                    ((AnimationDownloadItem) item.extra).isLoading = false;
                }
                notifyFinish(0);
            }

            @Override
            public void onError(DownloadItem item) {
                AnimationDownloadTaskQueue.MyDebugLog(id + " onError " + Thread.currentThread().getName() + " => giftName=" + animationDownloadItem.giftName +
                           ", url=" + animationDownloadItem.giftUrl);
                if (item.extra !=null) {
                    ((AnimationDownloadItem) item.extra).isLoading = false;
                }
                notifyFinish(2);
            }

            @Override
            public void onStop(DownloadItem item) {
                AnimationDownloadTaskQueue.MyDebugLog(id + " onStop " + Thread.currentThread().getName() + " => giftName=" + animationDownloadItem.giftName +
                           ", url=" + animationDownloadItem.giftUrl);
                if (item.extra !=null) {
                    ((AnimationDownloadItem) item.extra).isLoading = false;
                }
                notifyFinish(1);
            }

            @Override
            public void onProgress(DownloadItem item, long downloadedBytes, long totalBytes) {

            }
        });

        // This blocks the executor thread until a listener callback calls notifyFinish and clears
        // running. An interrupt is swallowed and the loop waits again, so only notifyFinish ends
        // the wait. Checking running before each wait also covers a callback that fires before the
        // first wait.
        while (true) {
            synchronized (this) {
                if (!this.running) {
                    return;
                }
                try {
                    wait();

                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * Only result 0 marks the task finished. A task that failed or stopped therefore passes the
     * queue's isFinish checks and can be queued again.
     */
    private void notifyFinish(int result) {
        // This write happens before the lock is released below, so the thread woken in runAsCDN
        // sees it after it takes the lock again.
        this.downloadRet = result;

        synchronized (this) {
            this.finish = result == 0;
            this.running = false;

            notifyAll();
        }
    }

    public interface AnimationDownloadTaskCallBack {
        void afterDownload(AnimationDownloadItem item, int result, long downloadStartTime);
    }
}
