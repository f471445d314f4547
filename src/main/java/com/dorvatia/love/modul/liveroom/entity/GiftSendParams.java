package com.dorvatia.love.modul.liveroom.entity;

/**
 * The gift of a send: its id, unit price and picture, and whether it is a gift of the album or of
 * a PK.
 */
public class GiftSendParams implements Entity {

    public int giftId;
    public long price;
    public boolean isAllIn;
    public String imageTrans;
    public boolean isAlbum;
    public boolean isPk;
    /** Set when the send only notifies (the gift is shown, not sent again from the panel). */
    public boolean needNotice;

    public GiftSendParams(int giftId, long price, boolean isAllIn, String imageTrans) {
        this.giftId = giftId;
        this.price = price;
        this.isAllIn = isAllIn;
        this.imageTrans = imageTrans;
    }
}
