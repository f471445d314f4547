/*
 * Holds a song invitation: inviter id, inviter nickname, invitee id and room id. It round-trips
 * through an Android Parcel by writing and reading a long, a string and two longs in one fixed
 * order, with CREATOR as the factory Android uses when unparcelling.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class InviteSongMsg implements Parcelable, Entity {
    /**
     * 邀请人Kugouid
     */
    public long inviterKugouId;
    /**
     * 邀请人昵称
     */
    public String inviterNickname;

    /**
     * 接受邀请的kugouid
     */
    public long inviteeKugouId;

    /**
     * 房间id
     */
    public long roomId;

    @Override
    public String toString() {
        return "InviteSongMsg{" +
                "inviterKugouId=" + inviterKugouId +
                ", inviterNickname='" + inviterNickname + '\'' +
                ", inviteeKugouId='" + inviteeKugouId + '\'' +
                ", roomId=" + roomId +
                '}';
    }

    /**
     * The name CREATOR and its public static final modifiers are what Android looks for. The
     * bodies only forward to the typed create methods.
     */
    public static final Creator<InviteSongMsg> CREATOR = new Creator() {
        public InviteSongMsg create(Parcel source) {
            return new InviteSongMsg(source);
        }

        public InviteSongMsg[] create(int size) {
            return new InviteSongMsg[size];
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


    public InviteSongMsg(Parcel in) {
        // Reads follow writeToParcel exactly. A Parcel stores values back to back without names,
        // so any mismatch misreads the fields that follow.
        inviterKugouId = in.readLong();
        inviterNickname = in.readString();
        inviteeKugouId = in.readLong();
        roomId = in.readLong();
    }

    /**
     * The no-arg constructor leaves the ids at 0 and the nickname null until filled in.
     */
    public InviteSongMsg() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(inviterKugouId);
        dest.writeString(inviterNickname);
        dest.writeLong(inviteeKugouId);
        dest.writeLong(roomId);
    }
}
