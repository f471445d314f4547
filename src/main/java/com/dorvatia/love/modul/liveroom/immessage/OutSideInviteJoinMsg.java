/*
 * Holds an outside invitation as private fields: room and log ids, the inviter's and the other
 * party's identity and profile, coin count, invite type and text, and a distance text. Every field
 * is reached only through its own getter and setter. The class is Serializable rather than
 * Parcelable, so Java serialisation writes all its non-transient fields by reflection. No
 * serialVersionUID is declared, so the runtime derives one from the class shape. Adding or
 * removing members changes that value and stops older serialised instances from reading back.
 * distanceMsg is the only field with an initialiser.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.io.Serializable;

public class OutSideInviteJoinMsg implements Entity, Serializable {
    /**
     * 房间ID
     */
    private long roomId;

    /**
     * 编号
     */
    private long logId;

    /**
     * 房间名称
     */
    private String roomName;
    /**
     * 邀请人kugouid
     */
    private long ownerKugouId;
    /**
     * 邀请人昵称
     */
    private String ownerNickName;
    /**
     * 邀请人头像
     */
    private String ownerUserLogo;

    /**
     * 邀请人性别
     */
    private int ownerGender;

    /**
     * 受邀人的kugouid
     */
    private long otherKugouId;
    /**
     * 受邀昵称
     */
    private String otherNickName;


    /**
     * 受邀年龄
     */
    private int otherAge;

    /**
     * The city name has no initialiser and is null until setOtherCityName runs.
     */
    private String otherCityName;


    /*
     * 钻石数量
     */
    private int micCoin;

    /**
     * 1.正常邀请  2.1分钟邀请   3.外部邀请
     */
    private int inviteType;

    /**
     * 内容
     */
    private String inviteMsg;

    /**
     * 对方性别
     */
    private int otherGender;

    /**
     * Like most fields here, otherUserLogo has no default, so it reads null unless set.
     */
    private String otherUserLogo;
    /**
     * guestKugouId is kept separately from otherKugouId. Each has its own getter and setter, and
     * nothing in this class keeps the two in step.
     */
    private long guestKugouId;

    /**
     * Starts as an empty string, so getDistanceMsg returns "" rather than null until a setter
     * replaces it.
     */
    private String distanceMsg = "";

    public int getInviteType() {
        return inviteType;
    }

    /**
     * Stored as given. Nothing checks it against the 1 to 3 codes documented on the field.
     */
    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public long getGuestKugouId() {
        return guestKugouId;
    }

    /**
     * Sets only guestKugouId. otherKugouId is left unchanged.
     */
    public void setGuestKugouId(long guestKugouId) {
        this.guestKugouId = guestKugouId;
    }

    public String getInviteMsg() {
        return inviteMsg;
    }

    public void setInviteMsg(String inviteMsg) {
        this.inviteMsg = inviteMsg;
    }

    public int getOtherAge() {
        return otherAge;
    }

    public void setOtherAge(int otherAge) {
        this.otherAge = otherAge;
    }

    public String getOtherCityName() {
        return otherCityName;
    }

    public void setOtherCityName(String otherCityName) {
        this.otherCityName = otherCityName;
    }

    public long getOtherKugouId() {
        return otherKugouId;
    }

    /**
     * Independent of guestKugouId. Setting one does not update the other.
     */
    public void setOtherKugouId(long otherKugouId) {
        this.otherKugouId = otherKugouId;
    }

    public String getOtherNickName() {
        return otherNickName;
    }

    public void setOtherNickName(String otherNickName) {
        this.otherNickName = otherNickName;
    }

    public String getOtherUserLogo() {
        return otherUserLogo;
    }

    public void setOtherUserLogo(String otherUserLogo) {
        this.otherUserLogo = otherUserLogo;
    }

    public int getOwnerGender() {
        return ownerGender;
    }

    public void setOwnerGender(int ownerGender) {
        this.ownerGender = ownerGender;
    }

    public long getOwnerKugouId() {
        return ownerKugouId;
    }

    public void setOwnerKugouId(long ownerKugouId) {
        this.ownerKugouId = ownerKugouId;
    }

    public String getOwnerNickName() {
        return ownerNickName;
    }

    public void setOwnerNickName(String ownerNickName) {
        this.ownerNickName = ownerNickName;
    }

    public String getOwnerUserLogo() {
        return ownerUserLogo;
    }

    public void setOwnerUserLogo(String ownerUserLogo) {
        this.ownerUserLogo = ownerUserLogo;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getDistanceMsg() {
        return distanceMsg;
    }

    /**
     * Accepts any value, null included, which replaces the empty-string default.
     */
    public void setDistanceMsg(String distanceMsg) {
        this.distanceMsg = distanceMsg;
    }

    public int getMicCoin() {
        return micCoin;
    }

    /**
     * No range check is made, so negative counts are stored as given.
     */
    public void setMicCoin(int micCoin) {
        this.micCoin = micCoin;
    }

    public int getOtherGender() {
        return otherGender;
    }

    /**
     * Stores the other party's gender code as given. ownerGender is kept separately and set
     * through its own setter.
     */
    public void setOtherGender(int otherGender) {
        this.otherGender = otherGender;
    }
}
