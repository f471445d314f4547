/*
 * Plain data holder for one patch description, filled by HotFixInfoRequester from the server
 * response. String fields default to empty and int fields to 0, so a response missing the required
 * fields yields patchId 0 and an empty download URL.
 */
package com.dorvatia.love.core.hotfix.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class HotFixInfo implements Entity{
    private int patchId;
    private String fileHash = "";
    private String downLoadUrl = "";
    /**
     * Stays 0 when the response has no appversion value.
     */
    private int appversion;
    /**
     * Parsed from the response's patchLevel string with Integer.valueOf.
     */
    private int patchLevel;

    public HotFixInfo() {
    }

    public int getPatchId() {
        return patchId;
    }

    public void setPatchId(int patchId) {
        this.patchId = patchId;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public int getAppversion() {
        return appversion;
    }

    public void setAppversion(int appversion) {
        this.appversion = appversion;
    }

    public int getPatchLevel() {
        return patchLevel;
    }

    public void setPatchLevel(int patchLevel) {
        this.patchLevel = patchLevel;
    }

    @Override
    public String toString() {
        return "HotFixInfo{" +
                "patchId=" + patchId +
                ", fileHash='" + fileHash + '\'' +
                ", downLoadUrl='" + downLoadUrl + '\'' +
                ", appversion='" + appversion + '\'' +
                ", patchLevel=" + patchLevel +
                '}';
    }
}
