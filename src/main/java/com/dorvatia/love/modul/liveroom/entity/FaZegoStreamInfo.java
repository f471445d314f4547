/*
 * Identifies one pulled stream by user and stream id, with an extra info string; toString prints
 * all four fields in quotes.
 */
package com.dorvatia.love.modul.liveroom.entity;

/**
 * 拉流的信息类
 */
public class FaZegoStreamInfo implements Entity {
    public String userID;
    public String userName;
    public String streamID;
    public String extraInfo;  //备份信息，当播放CDN流的这里是检测CDN是否播放成功的任务ID

    @Override
    public String toString() {
        return "FaZegoStreamInfo{" +
                "userID='" + userID + '\'' +
                ", userName='" + userName + '\'' +
                ", streamID='" + streamID + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
