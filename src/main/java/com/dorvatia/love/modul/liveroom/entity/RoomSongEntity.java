/*
 * Song turn data: singer id, song id and hash, song name, and a play status.
 */
package com.dorvatia.love.modul.liveroom.entity;

/**
 * @说明: 轮到当前用户唱歌
 */

public class RoomSongEntity implements Entity {
    public long singerKugouId;
    public long songId;
    public int status;//1:播放，2结束
    public String songHash;
    public String songName;
}
