/*
 * Adapts the FileDownloader library to the DownloadEngine interface: init sets up the library with
 * a context, enqueue turns a DownloadItem into a started task, and a listener made per call relays
 * task events back as DownloadListener2 callbacks. The item rides along as the task tag, which is
 * how each callback finds the same item again. Temporary files always go under the gift config's
 * zip temp path.
 */
package com.dorvatia.love.common.download;

import android.content.Context;

import com.dorvatia.love.modul.liveroom.gift.GifConfig;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

public class DefaultDownloadEngine implements DownloadEngine {
    @Override
    public void init(Context context) {
        // A null context returns quietly, so the caller gets no signal that library setup was
        // skipped.
        if (context == null) return;
        FileDownloader.init(context, new DownloadMgrInitialParams.InitCustomMaker());
    }

    /**
     * needwifi goes to setWifiRequired, and bandwidth (-1 unless set on the item) is passed
     * unchanged to setMinIntervalUpdateSpeed.
     */
    @Override
    public void enqueue(DownloadItem item, DownloadListener2 listener) {
        // The item goes into the call chain. The callbacks below cast the task tag to DownloadItem, so
        // a value of any other type throws ClassCastException.
        FileDownloader.getImpl().create(item.url)
                .setPath(item.path)
                .setTag(item)
                .setWifiRequired(item.needwifi)
                .setListener(createListener(listener))
                .setMinIntervalUpdateSpeed(item.bandwidth)
                .start();
    }

    @Override
    public String getTmpPath() {
        // The same path for every item; it does not depend on any enqueued download.
        return GifConfig.INSTANCE.zipTmpPath;
    }

    private FileDownloadListener createListener(DownloadListener2 listener) {
        // Only five overrides forward to listener, and the rest do nothing. Each forward checks
        // for null, so a null listener is allowed.
        return new FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                if (listener != null) {
                    listener.onComplete((DownloadItem) task.getTag());
                }
            }

            @Override
            protected void started(BaseDownloadTask task) {
            }

            @Override
            protected boolean isInvalid() {
                // FileDownloader consults this to judge whether the listener is still valid for
                // callbacks; it reads one shared paused flag, so that flag covers every listener
                // this engine creates.
                return AnimationDownloadManager.getInstance().downloadPaused;
            }

            // The connected event, not started, is what the caller sees as onStart, so onStart
            // fires once the connection is made.
            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                if (listener != null) {
                    listener.onStart((DownloadItem) task.getTag());
                }
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (listener != null) {
                    // The int byte counts widen to the long parameters of onProgress.
                    listener.onProgress((DownloadItem) task.getTag(), soFarBytes, totalBytes);
                }
            }


            @Override
            protected void warn(BaseDownloadTask task) {
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (listener != null) {
                    // A pause reaches the caller as onStop.
                    listener.onStop((DownloadItem) task.getTag());
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (listener != null) {
                    listener.onError((DownloadItem) task.getTag());
                }
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
            }
        };
    }
}
