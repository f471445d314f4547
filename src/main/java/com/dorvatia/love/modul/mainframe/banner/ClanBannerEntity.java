/*
 * Plain data holder for one banner. Type 1 marks a web link that opens on click.
 */
package com.dorvatia.love.modul.mainframe.banner;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ClanBannerEntity implements Entity {
    public int bannerId;

    public String title = "";

    public String url = "";

    public String image = "";

    public int type; // 1:网页

    public int roomId;

    public long kugouId;
}
