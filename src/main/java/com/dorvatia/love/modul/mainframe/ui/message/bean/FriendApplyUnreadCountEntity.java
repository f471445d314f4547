/*
 * Entity wrapping one friend-apply unread count, filled in by the constructor but left as a
 * public, writable field.
 */
package com.dorvatia.love.modul.mainframe.ui.message.bean;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class FriendApplyUnreadCountEntity implements Entity {

    public FriendApplyUnreadCountEntity(int unreadCount) {
        friendApplyUnreadCount = unreadCount;
    }

    public int  friendApplyUnreadCount;
}
