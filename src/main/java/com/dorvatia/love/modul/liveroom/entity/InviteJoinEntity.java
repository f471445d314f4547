/*
 * Carries the id of the guest being invited to join.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class InviteJoinEntity implements Entity {
    /**
     * 被邀请人的Id
     */
    public long guestKugouId;
}
