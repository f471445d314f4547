/*
 * Carries a song application from one user, holding the applicant id and nickname, the song name
 * and the room id, and passes it through an Android Parcel. The Parcel constructor and
 * writeToParcel use the same order (long, string, string, long), and CREATOR is the entry point
 * Android uses to rebuild it.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ApplySongMsg implements Parcelable, Entity {

    /**
     * 申请人的kugouid
     */
    public long applyKugouId;
    /**
     * 申请人的昵称
     */
    public String applyNickname;

    /**
     * 歌曲名字
     */
    public String songName;

    /**
     * 房间id
     */
    public long roomId;

    @Override
    public String toString() {
        return "ApplySongMsg{" +
                "applyKugouId=" + applyKugouId +
                ", applyNickname='" + applyNickname + '\'' +
                ", songName='" + songName + '\'' +
                ", roomId=" + roomId +
                '}';
    }

    /**
     * Must stay public, static and named CREATOR for Android to find it. The overridden methods
     * just call the typed create overloads.
     */
    public static final Creator<ApplySongMsg> CREATOR = new Creator() {
        public ApplySongMsg create(Parcel source) {
            return new ApplySongMsg(source);
        }

        public ApplySongMsg[] create(int size) {
            return new ApplySongMsg[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return create(size);
        }
    };


    public ApplySongMsg(Parcel in) {
        // The read order must match writeToParcel. For example, swapping songName and
        // applyNickname on one side only would show the nickname as the song.
        applyKugouId = in.readLong();
        applyNickname = in.readString();
        songName = in.readString();
        roomId = in.readLong();
    }

    /**
     * With the no-arg constructor, ids stay 0 and strings stay null until assigned.
     */
    public ApplySongMsg() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(applyKugouId);
        dest.writeString(applyNickname);
        dest.writeString(songName);
        dest.writeLong(roomId);
    }
}
