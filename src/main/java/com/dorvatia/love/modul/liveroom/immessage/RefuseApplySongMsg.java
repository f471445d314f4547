/*
 * Carries the applicant id and the room id of a refused song application, and can be passed
 * between components as a Parcelable.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class RefuseApplySongMsg implements Parcelable,Entity {
    public long applyKugouId;//申请人id
    public long roomId;//房间id
    public RefuseApplySongMsg() {
    }
    /**
     * Reads the fields in the same order writeToParcel writes them (applicant id, then room id).
     * Changing one order without the other silently swaps the two values.
     */
    public RefuseApplySongMsg(Parcel in) {
        applyKugouId = in.readLong();
        roomId = in.readLong();
    }

    @Override
    public String toString() {
        return "RefuseApplySongMsg{" +
                "applyKugouId=" + applyKugouId +
                ", roomId=" + roomId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(applyKugouId);
        dest.writeLong(roomId);
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel; the framework looks it up by the
     * required public static name CREATOR.
     */
    public static final Creator<RefuseApplySongMsg> CREATOR = new Creator<RefuseApplySongMsg>() {
        @Override
        public RefuseApplySongMsg createFromParcel(Parcel in) {
            return new RefuseApplySongMsg(in);
        }

        @Override
        public RefuseApplySongMsg[] newArray(int size) {
            return new RefuseApplySongMsg[size];
        }
    };
}
