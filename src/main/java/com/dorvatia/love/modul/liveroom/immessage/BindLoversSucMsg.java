/*
 * Holds a room id plus an id, nickname and image for each of the boy and the girl. The strings
 * default to empty, and the class has no methods.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class BindLoversSucMsg implements Entity{
    public long boyKugouId;
    public long roomId;
    public String boyNickName = "";
    public String boyImg = "";

    public long girlKugouId;
    public String girlNickName = "";
    public String girlImg = "";
}
