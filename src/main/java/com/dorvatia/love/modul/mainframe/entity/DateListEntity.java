/*
 * Model for one dating list entry with owner and guest fields. Two entries are equal when both
 * ownerRoomId and ownerKugouId match; guest and status fields are ignored.
 */
package com.dorvatia.love.modul.mainframe.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.util.Objects;

/**
 * 交友Model
 */

public class DateListEntity implements Entity {

    public int guestAge;
    public long guestKugouId;
    public String guestLocation;
    public String guestNickName;
    public int guestSex;
    public String guestSongName;
    public int guestType;
    public String guestUserLogo;
    public int isFreeMic;
    public int liveStatus;
    public long ownerKugouId;
    public String ownerNickName;
    public long ownerRoomId;
    public int ownerSex;
    public String ownerUserLogo;
    public String title;

    public boolean isDating(){
        // Only liveStatus 1 counts as dating; 0, the default, and any other value return false.
        return liveStatus==1;
    }

    public boolean hasGuest(){
        return guestType!=0;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (!(o instanceof DateListEntity)) return false;

        DateListEntity that = (DateListEntity) o;

        // Every other field is ignored here, and hashCode hashes the same two ids, so equal
        // entries land in the same hash bucket and collapse in sets.
        return ownerRoomId == that.ownerRoomId && ownerKugouId == that.ownerKugouId;

    }

    @Override
    public int hashCode() {

        return Objects.hash(ownerRoomId,ownerKugouId);
    }
}
