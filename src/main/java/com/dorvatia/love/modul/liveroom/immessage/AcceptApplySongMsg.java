/*
 * Carries an accepted song request as public fields (applicant id, room id, song name, hash, song
 * id and singer) and moves it through an Android Parcel. writeToParcel writes three longs and
 * three strings in a fixed order, and the Parcel constructor reads them back in that same order,
 * so the two must always be changed together. toString lists every field for logging.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class AcceptApplySongMsg implements Parcelable, Entity {
    /**
     * 申请人的kugouid
     */
    public long applyKugouId;
    /**
     * 房间id
     */
    public long roomId;

    /**
     * 歌曲名字
     */
    public String songName;

    /**
     * 歌曲hash
     */
    public String songHash;

    /**
     * 歌曲id
     */
    public long songId;

    /**
     * Nothing initialises singer, so it is null until set. It is parcelled last, after songId.
     */
    public String singer;

    @Override
    public String toString() {
        return "AcceptApplySongMsg{" +
                "applyKugouId=" + applyKugouId +
                ", roomId='" + roomId + '\'' +
                ", songName='" + songName + '\'' +
                ", songHash='" + songHash + '\'' +
                ", songId='" + songId + '\'' +
                ", singer=" + singer +
                '}';
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances.
     * createFromParcel and newArray only forward to the typed create overloads.
     */
    public static final Creator<AcceptApplySongMsg> CREATOR = new Creator() {
        public AcceptApplySongMsg create(Parcel source) {
            return new AcceptApplySongMsg(source);
        }

        public AcceptApplySongMsg[] create(int size) {
            return new AcceptApplySongMsg[size];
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

    public AcceptApplySongMsg(Parcel in) {
        // A Parcel has no field tags, so the read order applyKugouId, roomId, songName, songHash,
        // songId, singer must match writeToParcel exactly. If one read is moved, every value after
        // it is misread.
        applyKugouId = in.readLong();
        roomId = in.readLong();
        songName = in.readString();
        songHash = in.readString();
        songId = in.readLong();
        singer = in.readString();

    }

    /**
     * The no-arg constructor leaves the longs at 0 and the strings null, for callers that fill the
     * fields directly.
     */
    public AcceptApplySongMsg() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(applyKugouId);
        dest.writeLong(roomId);
        dest.writeString(songName);
        dest.writeString(songHash);
        dest.writeLong(songId);
        dest.writeString(singer);
    }
}
