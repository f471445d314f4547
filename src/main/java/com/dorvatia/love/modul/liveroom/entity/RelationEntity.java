/*
 * Relation flags between two users, held as ints with boolean views over them. isFriends, isLike
 * and isStranger are true only for the value 1. Values 1 to 3 of isBlack act as two flags, read
 * separately by isBlack and isBlacked.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class RelationEntity implements Entity {
    public int isFriends;
    public int isLike;
    public int isStranger;
    public int isBlack;  // 是否是黑名单
    public int isJoinGroup;


    public boolean isFriends() {
        return isFriends == 1 ? true : false;
    }

    public int getIsFriends() {
        return isFriends;
    }

    public void setIsFriends(int isFriends) {
        this.isFriends = isFriends;
    }

    public boolean isLike() {
        return isLike == 1 ? true : false;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getIsStranger() {
        return isStranger;
    }

    public boolean isStranger() {
        return isStranger == 1 ? true : false;
    }

    public void setIsStranger(int isStranger) {
        this.isStranger = isStranger;
    }

    /**
     * True for 1 or 3. For example, isBlack=3 makes both this and isBlacked true, while 2 alone
     * makes only isBlacked true.
     */
    public boolean isBlack() {
        if (isBlack == 1 || isBlack == 3)
            return true;
        else
            return false;
    }

    /**
     * True for 2 or 3; 0 and 1 give false.
     */
    public boolean isBlacked() {
        if (isBlack == 2 || isBlack == 3)
            return true;
        else
            return false;
    }

    public int getIsBlack() {
        return isBlack;
    }

    public void setIsBlack(int isBlack) {
        this.isBlack = isBlack;
    }
}
