/*
 * Describes a start-or-stop singing event in a room. msg tells which kind it is, and the other
 * fields carry the singer's id, room, song name, avatar, nickname, gender and room role. It is
 * parcelable so it can be handed between components.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class StartOrStopSingMsg implements Parcelable,Entity {
    public String msg;//这个字段表示该消息的类型
    public long kugouId;//申请人id,长整形
    public long roomId;//房间id
    public String songName;//歌曲名
    public String userLogo;//用户头像
    public String nickname;//申请人昵称
    public int gender;//申请人性别
    public int actorRole;//用户房间角色
    public StartOrStopSingMsg() {
    }
    /**
     * Reads the eight fields in the exact order writeToParcel writes them. A new field must go at
     * the same position in both methods, or later strings and ints are read from the wrong
     * offsets.
     */
    public StartOrStopSingMsg(Parcel in) {
        msg = in.readString();
        kugouId = in.readLong();
        roomId = in.readLong();
        songName = in.readString();
        userLogo = in.readString();
        nickname = in.readString();
        gender = in.readInt();
        actorRole = in.readInt();
    }

    @Override
    public String toString() {
        return "StartOrStopSingMsg{" +
                "msg=" + msg +
                ", kugouId='" + kugouId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", songName='" + songName + '\'' +
                ", userLogo='" + userLogo + '\'' +
                ", nickname='" + nickname + '\'' +
                ", gender='" + gender + '\'' +
                ", actorRole=" + actorRole +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored because every field is a primitive or a String. A null string is written
     * and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeLong(kugouId);
        dest.writeLong(roomId);
        dest.writeString(songName);
        dest.writeString(userLogo);
        dest.writeString(nickname);
        dest.writeInt(gender);
        dest.writeInt(actorRole);
    }

    public static final Creator<StartOrStopSingMsg> CREATOR = new Creator<StartOrStopSingMsg>() {
        @Override
        public StartOrStopSingMsg createFromParcel(Parcel in) {
            return new StartOrStopSingMsg(in);
        }

        @Override
        public StartOrStopSingMsg[] newArray(int size) {
            return new StartOrStopSingMsg[size];
        }
    };
}
