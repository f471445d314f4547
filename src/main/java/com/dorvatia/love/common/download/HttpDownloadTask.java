package com.dorvatia.love.common.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * A named download queue over plain HTTP: a file is fetched into its folder (through a
 * ".tmp" file that is renamed when complete), at most the configured number at a time, retrying
 * a dropped connection or a server error up to the configured times. addTask blocks until the
 * file is there (0) or the download failed (-1); a cancelled download ends as failed.
 */
public class HttpDownloadTask implements DownloadTask {

    private String name;
    private Semaphore slots = new Semaphore(1);
    private int retryTimes;
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    @Override
    public void configure(String name, int concurrentQueueNum, String savePath, int retryTimes) {
        this.name = name;
        this.slots = new Semaphore(Math.max(1, concurrentQueueNum));
        this.retryTimes = Math.max(0, retryTimes);
    }

    public String getName() {
        return name;
    }

    @Override
    public int addTask(String filename, String requestURL, File saveDir, int priority) {
        if (filename == null || requestURL == null || saveDir == null) {
            return -1;
        }
        File target = new File(saveDir, filename);
        cancelled.remove(target.getPath());
        try {
            slots.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        try {
            for (int attempt = 0; attempt <= retryTimes; attempt++) {
                if (cancelled.remove(target.getPath())) {
                    return -1;
                }
                int status = fetch(requestURL, target);
                if (status == 200) {
                    return 0;
                }
                if (status > 0 && status < 500) {
                    return -1;
                }
            }
            return -1;
        } finally {
            slots.release();
        }
    }

    /** The HTTP status (200 when the file was written), or -1 when the connection failed. */
    private int fetch(String requestURL, File target) {
        HttpURLConnection conn = null;
        File tmp = new File(target.getPath() + ".tmp");
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return -1;
            }
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            int status = conn.getResponseCode();
            if (status != 200) {
                return status;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled.contains(target.getPath())) {
                        throw new IOException("cancelled");
                    }
                    out.write(buf, 0, n);
                }
            }
            if (target.exists() && !target.delete()) {
                return -1;
            }
            return tmp.renameTo(target) ? 200 : -1;
        } catch (IOException e) {
            tmp.delete();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Stops the download of the file at the path (the url only names it). */
    @Override
    public void cancelTask(String filePath, String requestURL, int priority) {
        if (filePath != null) {
            cancelled.add(filePath);
        }
    }
}
