/*
 * Plain data entity for a new-visitor notice, holding the visit time, the visitor's nickname and
 * ID, and an add-count flag.
 */
package com.dorvatia.love.modul.chat.conversation.bean;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 新访客消息
 */
public class NewVisitorMsg implements Entity {
    private long visitTime;
    private String visitorNickName;
    private long visitorKugouId;
    private int needAddNum;

    public long getVisitTime() {
        return visitTime;
    }

    /**
     * Takes an int and widens it into the long field.
     */
    public void setVisitTime(int visitTime) {
        this.visitTime = visitTime;
    }

    public String getVisitorNickName() {
        return visitorNickName;
    }

    public void setVisitorNickName(String visitorNickName) {
        this.visitorNickName = visitorNickName;
    }

    public long getVisitorKugouId() {
        return visitorKugouId;
    }

    public void setVisitorKugouId(long visitorKugouId) {
        this.visitorKugouId = visitorKugouId;
    }

    public int getNeedAddNum() {
        return needAddNum;
    }

    /**
     * True only when needAddNum is exactly 1, so 0, 2 or negative values all give false.
     */
    public boolean isNeedAddNum() {
        return needAddNum==1;
    }

    public void setNeedAddNum(int needAddNum) {
        this.needAddNum = needAddNum;
    }
}
