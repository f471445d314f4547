package com.dorvatia.love.modul.blindDateRecord.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * One of my blind dates as a guest: the other guest, the matchmaker, the time (seconds) and the
 * result (4 both liked each other, 5 hand in hand).
 */
public class UserDateRecordEntity implements Entity {
    private long roomId;
    private long time;
    private int status;
    private RecordUserEntity connectUser;
    private RecordMatchEnty matcherUser;

    public long getRoomId() {
        return roomId;
    }

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public RecordUserEntity getConnectUser() {
        return connectUser;
    }

    public RecordMatchEnty getMatcherUser() {
        return matcherUser;
    }
}
