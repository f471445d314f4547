/*
 * Plain data holder for one gift message: gift, price and count, sender and receiver names, ids
 * and logos, room id, and display fields. String fields start as empty strings, not null.
 */
package com.dorvatia.love.common.socket.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 礼物消息
 */

public class GiftSendMsg implements Entity {

    public int giftid;

    public String giftUrl = "";
    public String giftname = "";

    public String image = "";
    public String mobileImage = "";

    public int price;
    public String receivername = "";
    public String sendername = "";

    public String tip = "";

    public int num;

    public long receiverkgid;
    public long senderkgid;
    public long roomid;

    public int duration;

    public int type;

    public int sex;

    public String userLogo = "";

    public String receiverUserLogo = "";


    /**
     * Starts at -1, unlike the other int fields, which start at 0.
     */
    public int mix = -1;

}
