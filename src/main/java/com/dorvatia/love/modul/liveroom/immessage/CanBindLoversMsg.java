/*
 * Holds the same fields as the bind-head message: a text msg, a room id, and each partner's id,
 * nickname and image. Every string starts empty rather than null.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class CanBindLoversMsg implements Entity{
    public String msg = "";
    public long boyKugouId;
    public long roomId;
    public String boyNickName = "";
    public String boyImg = "";

    public long girlKugouId;
    public String girlNickName = "";
    public String girlImg = "";
}
