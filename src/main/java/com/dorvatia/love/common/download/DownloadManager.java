/*
 * Process-wide entry point for downloads that forwards each call to a DefaultDownloadEngine. The
 * holder class builds the single instance on the first getInstance call, and JVM class
 * initialization makes that creation happen once even across threads.
 */
package com.dorvatia.love.common.download;

import android.content.Context;

public class DownloadManager {

    private DownloadEngine engine = new DefaultDownloadEngine();

    private DownloadManager() {
    }

    private static class DownloadManagerHolder {
        private static final DownloadManager instance = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return DownloadManagerHolder.instance;
    }

    public void init(Context context) {
        if (engine != null) {
            engine.init(context);
        }
    }

    public void enqueue(DownloadItem item, DownloadEngine.DownloadListener2 listener) {
        if (engine != null) {
            engine.enqueue(item, listener);
        }
    }

    public String getTmpPath(){
        if (engine != null) {
            return engine.getTmpPath();
        }
        return null;
    }

}
