/*
 * Holds a refused sing invitation: the inviter's id, the invitee's nickname and id, and the room
 * id. It is parcelled as three longs and one string.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class RefuseInviteSongMsg implements Parcelable,Entity {
    public long inviterKugouId;//邀唱者id
    public String inviteeNickname;//被邀唱者昵称
    public long inviteeKugouId;//被邀请人id
    public long roomId;//房间id
    public RefuseInviteSongMsg() {
    }
    /**
     * The read order must mirror writeToParcel exactly: inviter id, nickname, invitee id, room id.
     * A mismatch would not fail loudly; it would shift values into the wrong fields.
     */
    public RefuseInviteSongMsg(Parcel in) {
        inviterKugouId = in.readLong();
        inviteeNickname = in.readString();
        inviteeKugouId = in.readLong();
        roomId = in.readLong();
    }

    @Override
    public String toString() {
        return "RefuseInviteSongMsg{" +
                "inviterKugouId=" + inviterKugouId +
                ", inviteeNickname='" + inviteeNickname + '\'' +
                ", inviteeKugouId='" + inviteeKugouId + '\'' +
                ", roomId=" + roomId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(inviterKugouId);
        dest.writeString(inviteeNickname);
        dest.writeLong(inviteeKugouId);
        dest.writeLong(roomId);
    }

    /**
     * Factory that Android uses to recreate this message, and arrays of it, from a Parcel.
     */
    public static final Creator<RefuseInviteSongMsg> CREATOR = new Creator<RefuseInviteSongMsg>() {
        @Override
        public RefuseInviteSongMsg createFromParcel(Parcel in) {
            return new RefuseInviteSongMsg(in);
        }

        @Override
        public RefuseInviteSongMsg[] newArray(int size) {
            return new RefuseInviteSongMsg[size];
        }
    };
}
