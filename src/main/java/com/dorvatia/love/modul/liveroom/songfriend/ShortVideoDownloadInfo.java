/*
 * Download details whose url is an array; convertInfo copies every field into a DownloadInfo,
 * keeping only the first url.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ShortVideoDownloadInfo implements Entity {
    public int status;
    public int fileHead;
    public int q;
    public int fileSize;
    public String fileName;
    /**
     * Starts as one null slot; convertInfo throws if this is replaced by an empty array or null.
     */
    public String[] url = new String[1];
    public String extName;
    public int bitRate;
    public int timeLength;

    public DownloadInfo convertInfo() {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.status = status;
        downloadInfo.fileHead = fileHead;
        downloadInfo.q = q;
        downloadInfo.fileSize = fileSize;
        downloadInfo.fileName = fileName;
        downloadInfo.url = url[0];
        downloadInfo.extName = extName;
        downloadInfo.bitRate = bitRate;
        downloadInfo.timeLength = timeLength;
        return downloadInfo;
    }
}
