/*
 * Carries a join invitation: the inviter's id, nickname and avatar, the guest id, the room id and
 * name, the other party's id, nickname, age, avatar and city, a log id and a coin count. It is
 * parcelled for Android. writeToParcel and the Parcel constructor each handle thirteen values in
 * one shared order, and that order differs from declaration order, because otherKugouId is
 * declared after the constructors but travels seventh. toString lists every field.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class InviteJoinMsg implements Parcelable, Entity {
    /**
     * 邀请人kugouid
     */
    public long ownerKugouId;
    /**
     * 邀请人昵称
     */
    public String ownerNickName;

    /**
     * 邀请人头像
     */
    public String ownerUserLogo;

    /**
     * 受邀人的kugouid
     */
    public long guestKugouId;

    /**
     * 房间id
     */
    public long roomId;

    /**
     * 房间名称
     */
    public String roomName;

    /**
     * 受邀昵称
     */
    public String otherNickName;
    /**
     * 受邀年龄
     */
    public int  otherAge;

    /**
     * No initialiser, so otherUserLogo is null until set. It is parcelled right after otherAge.
     */
    public String otherUserLogo;

    /**
     * Parcelled as the last string, between otherUserLogo and logId.
     */
    public String otherCityName;


    /**
     * 编号
     */
    public long logId;

    /*
     * 钻石数量
     */
    public int micCoin;

    /**
     * Android locates this public static field by name. createFromParcel and newArray delegate to
     * the typed create overloads.
     */
    public static final Creator<InviteJoinMsg> CREATOR = new Creator() {
        public InviteJoinMsg create(Parcel source) {
            return new InviteJoinMsg(source);
        }

        public InviteJoinMsg[] create(int size) {
            return new InviteJoinMsg[size];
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


    public InviteJoinMsg(Parcel in) {
        ownerKugouId = in.readLong();
        ownerNickName = in.readString();
        ownerUserLogo = in.readString();
        guestKugouId = in.readLong();
        roomId = in.readLong();
        roomName = in.readString();
        // otherKugouId is declared further down the class but read here, after roomName and before
        // otherNickName, matching where writeToParcel writes it.
        otherKugouId = in.readLong();
        otherNickName = in.readString();
        // The age is an int, so it must use readInt to match writeInt. Using readLong here would
        // consume eight bytes and shift every value that follows.
        otherAge = in.readInt();
        otherUserLogo = in.readString();
        otherCityName = in.readString();
        // logId and micCoin close the stream as a long then an int, mirroring the last two writes.
        logId = in.readLong();
        micCoin = in.readInt();
    }

    /**
     * The no-arg constructor leaves the numbers at 0 and the strings null for callers that assign
     * the fields directly.
     */
    public InviteJoinMsg() {
    }

    /**
     * Sits outside the other field declarations, but it is parcelled and printed between roomName
     * and otherNickName.
     */
    public long otherKugouId;

    @Override
    public String toString() {
        return "InviteJoinMsg{" +
                "ownerKugouId=" + ownerKugouId +
                ", ownerNickName='" + ownerNickName + '\'' +
                ", ownerUserLogo='" + ownerUserLogo + '\'' +
                ", guestKugouId=" + guestKugouId +
                ", roomId=" + roomId +
                ", roomName='" + roomName + '\'' +
                ", otherKugouId=" + otherKugouId +
                ", otherNickName='" + otherNickName + '\'' +
                ", otherAge=" + otherAge +
                ", otherUserLogo='" + otherUserLogo + '\'' +
                ", otherCityName='" + otherCityName + '\'' +
                ", logId='" + logId + '\'' +
                ", micCoin='" + micCoin + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: longs, strings and ints interleaved
        // exactly as read there, thirteen values in all.
        dest.writeLong(ownerKugouId);
        dest.writeString(ownerNickName);
        dest.writeString(ownerUserLogo);
        dest.writeLong(guestKugouId);
        dest.writeLong(roomId);
        dest.writeString(roomName);
        dest.writeLong(otherKugouId);
        dest.writeString(otherNickName);
        dest.writeInt(otherAge);
        dest.writeString(otherUserLogo);
        dest.writeString(otherCityName);
        dest.writeLong(logId);
        dest.writeInt(micCoin);
    }
}
