/*
 * Splits the ids from a batch invite into succeeded and failed lists; both lists start empty
 * rather than null.
 */
package com.dorvatia.love.modul.liveroom.entity;

import java.util.ArrayList;

/**
 * 批量邀请后的结果
 */
public class BatchInviteResultEntity implements Entity {
    public int onlineInviteCount;  //可以剩余可以在线邀请的人数
    public ArrayList<Long> successKugouIds = new ArrayList<>();  //邀请成功
    public ArrayList<Long> failKugouIds = new ArrayList<>();  //邀请失败
}
