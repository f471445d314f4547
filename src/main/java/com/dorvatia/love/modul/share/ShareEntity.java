/*
 * Plain holder for a share's title, content, link, logo and picture strings.
 */
package com.dorvatia.love.modul.share;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ShareEntity implements Entity {
    public String title;
    public String content;
    public String link; //分享的链接
    public String logo;
    public String pic;

}
