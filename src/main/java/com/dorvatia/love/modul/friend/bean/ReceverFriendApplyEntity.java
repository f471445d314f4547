/*
 * Holds one incoming friend-application notice: the sender's numeric id, the sender's name and an
 * int type. SentApplyFragment matches the sender id against its rows to mark that application
 * accepted.
 */
package com.dorvatia.love.modul.friend.bean;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ReceverFriendApplyEntity implements Entity {
    private long fromKugouId;
    /**
     * Default sender name, kept when setFromName is never called.
     */
    private String fromName = "好友";
    private int type;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getFromKugouId() {
        return this.fromKugouId;
    }

    public void setFromKugouId(long fromKugouId) {
        this.fromKugouId = fromKugouId;
    }

    public String getFromName() {
        return this.fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }
}
