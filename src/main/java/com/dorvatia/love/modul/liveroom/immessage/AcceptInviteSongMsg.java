/*
 * Holds an accepted song invitation: inviter id, invitee nickname, invitee id and room id. It is
 * parcelled through Android's Parcelable. writeToParcel and the Parcel constructor handle the same
 * four values, long, string, long, long, in the same order, and CREATOR rebuilds instances from
 * that stream.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class AcceptInviteSongMsg implements Parcelable, Entity {
    /**
     * 邀请人Kugouid
     */
    public long inviterKugouId;
    /**
     * 受邀人昵称
     */
    public String inviteeNickname;

    /**
     * 接受受邀的kugouid
     */
    public long inviteeKugouId;

    /**
     * 房间id
     */
    public long roomId;

    @Override
    public String toString() {
        return "AcceptInviteSongMsg{" +
                "inviterKugouId=" + inviterKugouId +
                ", inviteeNickname='" + inviteeNickname + '\'' +
                ", inviteeKugouId='" + inviteeKugouId + '\'' +
                ", roomId=" + roomId +
                '}';
    }

    /**
     * Android finds this field by its exact name when unparcelling. The two interface methods only
     * delegate to the typed create methods.
     */
    public static final Creator<AcceptInviteSongMsg> CREATOR = new Creator() {
        public AcceptInviteSongMsg create(Parcel source) {
            return new AcceptInviteSongMsg(source);
        }

        public AcceptInviteSongMsg[] create(int size) {
            return new AcceptInviteSongMsg[size];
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


    public AcceptInviteSongMsg(Parcel in) {
        // Reads mirror writeToParcel one for one. Adding a field means inserting a write and a
        // read at the same position in both places.
        inviterKugouId = in.readLong();
        inviteeNickname = in.readString();
        inviteeKugouId = in.readLong();
        roomId = in.readLong();
    }

    /**
     * The no-arg constructor leaves the ids at 0 and the nickname null until the caller sets them.
     */
    public AcceptInviteSongMsg() {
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
}
