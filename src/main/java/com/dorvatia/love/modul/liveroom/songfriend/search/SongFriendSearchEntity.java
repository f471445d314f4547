/*
 * One song row of the search results; when isNoMore is true, the object is only the adapter's
 * trailing placeholder and its other fields stay unset.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class SongFriendSearchEntity implements Entity {
    //歌曲ID
    public long songId;
    //歌名
    public String name;
    //歌手名
    public String singer;
    //时长
    public long timelength;
    //图片
    public String albumURL;
    //hash
    public String songHash;
    //是否为“没有更多”的占位项
    public boolean isNoMore = false;
}
