/*
 * Carries a time-limited join invitation: the inviter's id, nickname, avatar and gender, display
 * texts, the guest id, the room id and name, a log id, a coin count and an invite type. It is
 * passed through an Android Parcel. writeToParcel and the Parcel constructor share one order of
 * twelve values, four longs, five strings and three ints, and that order differs from declaration
 * order for ownerGender. Field initialisers give non-empty defaults for the nickname and room
 * name, but they only hold for the no-arg constructor.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class OneMinInviteJoinMsg implements Parcelable, Entity {
    /**
     * 邀请人kugouid
     */
    public long ownerKugouId;

    /**
     * 邀请人昵称
     */
    public String ownerNickName = "红娘";

    /**
     * 邀请人头像
     */
    public String ownerUserLogo = "";

    /**
     * msg and subMsg start as empty strings. In the parcel they sit between ownerUserLogo and
     * guestKugouId.
     */
    public String msg = "";
    public String subMsg = "";

    /**
     * 受邀人的kugouid
     */
    public long guestKugouId;

    /**
     * 房间id
     */
    public long roomId;

    /**
     * Declared among the early fields but parcelled near the end, after micCoin. Declaration order
     * is therefore no guide to parcel order.
     */
    public int ownerGender;

    /**
     * 房间名称
     */
    public String roomName = "相亲房间";

    /**
     * 编号
     */
    public long logId;

    /*
     * 钻石数量
     */
    public int micCoin;


    /**
     * Written and read last, after ownerGender.
     */
    public int inviteType; // 1:正常 2:一分钟邀请 3:外部邀请


    /**
     * Android finds this field by name to unparcel. Both interface methods delegate to the typed
     * create overloads.
     */
    public static final Creator<OneMinInviteJoinMsg> CREATOR = new Creator() {
        public OneMinInviteJoinMsg create(Parcel source) {
            return new OneMinInviteJoinMsg(source);
        }

        public OneMinInviteJoinMsg[] create(int size) {
            return new OneMinInviteJoinMsg[size];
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


    // Reads fields in the same order as writeToParcel writes them
    public OneMinInviteJoinMsg(Parcel in) {
        // The Parcel constructor replaces every initialiser default with the value written. A null
        // string written by the sender therefore arrives as null, not as the default nickname or
        // room name.
        ownerKugouId = in.readLong();
        ownerNickName = in.readString();
        ownerUserLogo = in.readString();
        msg = in.readString();
        subMsg = in.readString();
        guestKugouId = in.readLong();
        roomId = in.readLong();
        roomName = in.readString();
        logId = in.readLong();
        micCoin = in.readInt();
        // ownerGender and inviteType are the last two ints, after micCoin. Reading them earlier
        // would shift every later value.
        ownerGender = in.readInt();
        inviteType = in.readInt();
    }

    /**
     * Keeps the field initialisers: an empty avatar and messages, the preset nickname and room
     * name, and zero for the numbers.
     */
    public OneMinInviteJoinMsg() {
    }

    @Override
    public String toString() {
        return "OneMinInviteJoinMsg{" +
                "logId=" + logId +
                ", roomId=" + roomId +
                ", roomName='" + roomName + '\'' +
                ", ownerGender=" + ownerGender +
                ", ownerKugouId=" + ownerKugouId +
                ", ownerNickName='" + ownerNickName + '\'' +
                ", ownerUserLogo='" + ownerUserLogo + '\'' +
                ", guestKugouId=" + guestKugouId +
                ", micCoin=" + micCoin +
                ", inviteType=" + inviteType +
                ", msg='" + msg + '\'' +
                ", subMsg='" + subMsg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve writes in all. Adding a field means appending a write here and a read at the same
        // position in the Parcel constructor.
        dest.writeLong(ownerKugouId);
        dest.writeString(ownerNickName);
        dest.writeString(ownerUserLogo);
        dest.writeString(msg);
        dest.writeString(subMsg);
        dest.writeLong(guestKugouId);
        dest.writeLong(roomId);
        dest.writeString(roomName);
        dest.writeLong(logId);
        dest.writeInt(micCoin);
        dest.writeInt(ownerGender);
        dest.writeInt(inviteType);
    }
}
