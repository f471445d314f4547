/*
 * Carries a text message, a room id, and an id, nickname and image for each of the boy and the
 * girl. All string fields start as empty strings, not null.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class BindLoversHeadMsg implements Entity {
    public String msg = "";
    public long boyKugouId;
    public long roomId;
    public String boyNickName = "";
    public String boyImg = "";

    public long girlKugouId;
    public String girlNickName = "";
    public String girlImg = "";
}
