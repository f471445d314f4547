/*
 * Room-exit notice holding a single user id.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class LeaveRoomEntity implements Entity {
    /**
     * 离开房间的玩家Id
     */
    public long kugouId;  //表示要离开房间的玩家id
}
