package com.dorvatia.love.modul.blindDateRecord.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * One blind date that I led as matchmaker: the female and the male guest, the time (seconds) and
 * the result (4 both liked each other, 5 hand in hand).
 */
public class MatchDateRecordEntity implements Entity {
    private long roomId;
    private long time;
    private int status;
    private RecordUserEntity female;
    private RecordUserEntity male;

    public long getRoomId() {
        return roomId;
    }

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public RecordUserEntity getFemale() {
        return female;
    }

    public RecordUserEntity getMale() {
        return male;
    }
}
