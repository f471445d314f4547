/*
 * Photo record with file name, URL, review status, status message and upload time, serializable
 * and ordered newest first by upload time. Sorting a list of these with Collections.sort or a
 * sorted collection uses compareTo, so the order depends only on uploadTime.
 */
package com.dorvatia.love.modul.user.entity;

import android.support.annotation.NonNull;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.io.Serializable;

/**
 * =======================================================
 * Description : 图片实体
 * =======================================================
 */
public class PicEntity implements Entity, Serializable, Comparable<PicEntity> {
    /**
     * Strings start empty, so the getters return empty text unless a null is written in.
     */
    private String fileName = "";
    private String picUrl = "";

    private int picStatus;
    private String picStatusMsg = "";
    /**
     * The only field compareTo looks at.
     */
    private long uploadTime;

    public String getPicUrl() {
        return picUrl;
    }

    public int getPicStatus() {
        return picStatus;
    }

    public String getPicStatusMsg() {
        return picStatusMsg;
    }

    public String getFileName() {
        return fileName;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPicStatus(int picStatus) {
        this.picStatus = picStatus;
    }

    public void setPicStatusMsg(String picStatusMsg) {
        this.picStatusMsg = picStatusMsg;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isVerifed() {
        // Only a picStatus of exactly 1 counts as verified; the default 0 does not.
        return picStatus == 1;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    /**
     * 按上传时间倒序排列，较新的照片在前。
     */
    @Override
    public int compareTo(@NonNull PicEntity o) {
        // Returns 0 right away when an entry is compared with itself.
        if (this == o) {
            return 0;
        }
        // A larger upload time sorts first: comparing 200 with 100 returns -1, so the photo
        // uploaded at 200 comes before the one at 100. Entries with equal times compare as 0, even
        // when their other fields differ.
        if (this.uploadTime > o.uploadTime) {
            return -1;
        } else if (this.uploadTime == o.uploadTime) {
            return 0;
        } else {
            return 1;
        }
    }
}
