/*
 * Describes where and under which names a stream is pushed: bitrate type, forward addresses and
 * id, several stream names, mix channel id, signing key, app id and extra data. All fields are
 * public and unset by default.
 */
package com.dorvatia.love.modul.liveroom.entity;

import java.util.List;

public class PushStreamInfo implements Entity {
    public int sid;             //码率类型 1:源,2:高,3:低
    public List<String> forwardAddr; //媒体转发地址
    public String forwardId;     //媒体转发ID
    public String mixStreamName; //混合流名
    public String brideStreamName;//单独一路流名称
    public String streamName;       //专门针对外网推流 用的流名
    public String soloStreamName;
    public String channelId;    // 混流id
    public String signKey;      // 加密key,用于PushSign的加密
    public long appId;          // 直播客户端混音连麦业务码 appid
    public String extraData;    // 扩展字段
    public String streamNameExt;

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order. String fields are quoted, and forwardAddr
        // is printed through the List's own toString.
        return "PushStreamInfo{" +
                "sid=" + sid +
                ", forwardAddr=" + forwardAddr +
                ", forwardId='" + forwardId + '\'' +
                ", mixStreamName='" + mixStreamName + '\'' +
                ", brideStreamName='" + brideStreamName + '\'' +
                ", streamName='" + streamName + '\'' +
                ", soloStreamName='" + soloStreamName + '\'' +
                ", channelId='" + channelId + '\'' +
                ", signKey='" + signKey + '\'' +
                ", appId=" + appId +
                ", extraData='" + extraData + '\'' +
                ", streamNameExt='" + streamNameExt + '\'' +
                '}';
    }
}
