/*
 * Carries one friend apply along with the other user's profile. As a HasFriendApplyId it also
 * gives its id as a string. The state is the only field with a setter, so it is the one value that
 * can change after the apply is read.
 */
package com.dorvatia.love.modul.friend.bean;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * One friend apply, received or sent: the apply, the other user, and its state (0 waiting,
 * 1 agreed, 2 refused, 3 expired).
 */
public class AppplyCantInfoEntity implements Entity, HasFriendApplyId {
    private long applyId;
    private long kugouId;
    private String nickName;
    private String userLogo;
    private int sex;
    private int age;
    private String location;
    private String userTag;
    private String descp;
    private int applyStatus;

    public long getApplyId() {
        return applyId;
    }

    @Override
    public String getFriendApplyId() {
        // Any id of 0 or below gives an empty string rather than "0"; for example, 42 gives "42".
        return applyId > 0 ? String.valueOf(applyId) : "";
    }

    public long getKugouId() {
        return kugouId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public String getUserTag() {
        return userTag;
    }

    public String getDescp() {
        return descp;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    /**
     * The value is stored as given; nothing checks it against the four states 0 to 3.
     */
    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }
}
