/*
 * Event reporting whether a friend-relation change succeeded, tagged with the kind of change and
 * optionally the affected user's kugouId.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * =======================================================
 * Description : 好友关系改变事件
 * =======================================================
 */
public class FriendRelationEvent implements Entity {
    /**
     * Values used for friendType.
     */
    public static final int DELETE_FRIEND = 257;
    public static final int BLACK_FRIEND = 258;

    public int friendType;
    public boolean changeResult;
    public long kugouId;

    /**
     * Leaves kugouId at its default of 0.
     */
    public FriendRelationEvent(int type, boolean result) {
        friendType = type;
        changeResult = result;
    }

    public FriendRelationEvent(int type, boolean result, long kugouId) {
        friendType = type;
        changeResult = result;
        this.kugouId = kugouId;
    }
}
