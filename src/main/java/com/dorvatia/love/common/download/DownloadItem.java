/*
 * Mutable description of one download: where to fetch from, where to save, and flags the engine
 * reads when it queues the task. Fields are public and the setters return this, so an item can be
 * built by chaining calls or by writing fields directly.
 */
package com.dorvatia.love.common.download;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class DownloadItem implements Entity{
    public String url;
    public String path;
    public String key;
    public String extName;
    /**
     * Defaults to true, so an item built with the no-arg constructor downloads only over Wi-Fi
     * unless changed.
     */
    public boolean needwifi=true;
    public Object extra;
    public boolean isSync=true;
    public String fileName;
    /**
     * Stays -1 unless the eight-argument constructor sets it; DefaultDownloadEngine passes it to
     * the library's minimum speed-update interval.
     */
    public int bandwidth = -1;
    public long downloadStartTime;

    public DownloadItem(){

    }

    /**
     * Leaves bandwidth at -1 and extra and downloadStartTime unset; fileName has no setter, so a
     * constructor or a direct field write is how it gets a value.
     */
    public DownloadItem(String url,String fileName, String path, String key, String extName, boolean needwifi, boolean isSync){
        this.url = url;
        this.path = path;
        this.key = key;
        this.extName = extName;
        this.needwifi = needwifi;
        this.isSync = isSync;
        this.fileName = fileName;
    }

    public DownloadItem(String url,String fileName, String path, String key, String extName, boolean needwifi, boolean isSync,int bandwidth){
        this.url = url;
        this.path = path;
        this.key = key;
        this.extName = extName;
        this.needwifi = needwifi;
        this.isSync = isSync;
        this.fileName = fileName;
        this.bandwidth = bandwidth;
    }

    public DownloadItem setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadItem setKey(String key) {
        this.key = key;
        return this;
    }

    public DownloadItem setExtName(String extName) {
        this.extName = extName;
        return this;
    }

    public DownloadItem setPath(String path){
        this.path = path;
        return this;
    }

    public DownloadItem setNeedwifi(boolean needwifi){
        this.needwifi = needwifi;
        return this;
    }
    public DownloadItem setSync(boolean sync){
        this.isSync = sync;
        return this;
    }
    public DownloadItem setExtra(Object extra){
        this.extra = extra;
        return this;
    }

    public String getUrl(){
        return url;
    }

    public String getPath(){
        return path;
    }

    public String getKey(){
        return key;
    }

    public String getExtName(){
        return extName;
    }

    public boolean isNeedwifi(){
        return needwifi;
    }

    public boolean isSync() {
        return isSync;
    }

    public Object getExtra() {
        return extra;
    }
}
