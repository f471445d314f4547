/*
 * Contract for a download backend: one-time setup, queuing an item with a listener, and a temp
 * directory path; DownloadListener2 reports a download's lifecycle, and each callback receives the
 * item that was queued.
 */
package com.dorvatia.love.common.download;

import android.content.Context;

/**
 * Download backend behind DownloadManager. DefaultDownloadEngine implements it.
 */
public interface DownloadEngine {
    void init(Context context);
    void enqueue(DownloadItem item, DownloadListener2 listener);
    String getTmpPath();

    public interface DownloadListener2 {
        void onStart(DownloadItem item);
        void onProgress(DownloadItem item, long downloadedSize, long totalSize);
        void onComplete(DownloadItem item);
        void onError(DownloadItem item);
        void onStop(DownloadItem item);
    }


}
