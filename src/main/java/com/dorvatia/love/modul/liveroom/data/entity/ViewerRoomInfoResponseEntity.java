/*
 * Plain data holder for the room details a viewer receives. It covers the room record, the stream
 * address and pull-stream info, chat and group identifiers, mic prices and the flag choosing the
 * messaging version. Each user in the room is a nested RoomActorEntity, which adds small helpers
 * that read its gender and mic status.
 */
package com.dorvatia.love.modul.liveroom.data.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.dorvatia.love.modul.liveroom.entity.StreamInfo;

import java.util.List;

/**
 * 类描述：房间人数返回,房间信息信息
 */
public class ViewerRoomInfoResponseEntity implements Entity {

    /**
     * 房间ID
     */
    public long roomId;

    /**
     * 房间名称
     */
    public String roomName;
    /**
     * 是否直播
     */
    public int liveStatus;
    public String streamUrl;

    public StreamInfo pullStreamInfoVO;

    public String groupId;

    public List<RoomActorEntity> users;


    public String chatRoomId;
    //房间美咖公告
    public String roomNotice;

    public int cutInMicPlusCoin;
    public int micCoin;

    //值为1表示使用新版即时通讯，values为其他值表示使用旧版即时通讯
    public int useNewIm;

    @Override
    public String toString() {
        // Prints only roomId, roomName, liveStatus, streamUrl and users, so the remaining fields
        // never appear in logs built from this string.
        return "ViewerRoomInfoResponseEntity{" +
                "roomId=" + roomId +
                ", roomName='" + roomName + '\'' +
                ", liveStatus=" + liveStatus +
                ", streamUrl=" + streamUrl +
                ", users=" + users +
                '}';
    }

    /**
     * One user in the room; the two constants are the values micStatus takes, and the helpers
     * below compare against them.
     */
    public static class RoomActorEntity implements Entity {
        /**
         * 麦克风关闭
         */
        public static final int macClose = 1;
        /**
         * 麦克风开启
         */
        public static final int macOpen = 0;

        /**
         * 名称
         */
        public  String name;
        /**
         * 性别
         */
        public byte gender;
        /**
         * 用户Logo
         */
        public String userLogo;
        /**
         * 省份名称
         */
        public String provinceName;
        /**
         * 用户ID
         */
        public long kugouId;
        /**
         * 年龄
         */
        public int age;
        /**
         * 用户类型
         */
        public int userType;
        public int position;
        public int provinceCode;
        public int height;
        /**
         * 麦克风 1 关闭 0 开启
         */
        public int micStatus = 0;

        /**
         * Only a gender byte of 1 counts as male; 0 or any other value returns false.
         */
        public boolean isMale() {
            return gender == 1;
        }

        public boolean macIsClose() {
            return micStatus == macClose;
        }

        /**
         * Returns the status to switch to: 1 (closed) gives 0 (open), and any other value,
         * including the default 0, gives 1.
         */
        public int getChangeMacAction() {
            return micStatus == macClose ? macOpen : macClose;
        }

        /**
         * Labels micStatus as macAction in the printed form.
         */
        @Override
        public String toString() {
            return "RoomActorEntity{" +
                    "name='" + name + '\'' +
                    ", gender=" + gender +
                    ", userLogo='" + userLogo + '\'' +
                    ", provinceName='" + provinceName + '\'' +
                    ", kugouId=" + kugouId +
                    ", age=" + age +
                    ", userType=" + userType +
                    ", position=" + position +
                    ", provinceCode=" + provinceCode +
                    ", height=" + height +
                    ", macAction=" + micStatus +
                    '}';
        }
    }

}
