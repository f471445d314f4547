/*
 * Contract for one download queue: configured once with a name, concurrency, save path and retry
 * count, then given tasks to add or cancel.
 */
package com.dorvatia.love.common.download;

import java.io.File;

public interface DownloadTask {
     void configure(String name, int concurrentQueueNum, String savePath,
                    int retryTimes);
     int addTask(String filename, String requestURL, File saveDir, int priority);
     void cancelTask(String filePath, String requestURL, int priority);
}
