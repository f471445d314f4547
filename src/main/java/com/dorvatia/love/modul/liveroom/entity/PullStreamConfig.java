/*
 * Cache and timeout policy for pulling a live stream, preset with defaults so callers override
 * only what differs. The int durations whose unit is documented are in milliseconds, while
 * prepareCacheSec and stuckCacheSec are floats in seconds, so combining the two needs a
 * conversion.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class PullStreamConfig implements Entity {
    /**
     * nobody服务流转换到源直播流服务器之间的超时时间，在恢复超过该阀值时需上报错误
     */
    public int bgTimeOut = 20000;

    /**
     * nobody服务流转换到源直播流服务器之间的ping间隔时间，单位毫秒
     */
    public int pingInterval = 5000;

    /**
     * 视频采样快慢，百分比记录
     */
    public int slowRatio = 70;

    /**
     * 播放点与缓存点之间的阀值
     */
    public int showThreshold = 3000;

    public int life = 0;

    public boolean levelCache = false;

    /**
     * 缓存时长，单位毫秒
     */
    public int initialCache = 1000;

    /**
     * 单次缓存增多的长度，单位毫秒
     */
    public int increaseCache = 0;
    /**
     * 缓存到这个秒数后可以抛事件去确认服务器是否在线+检查源直播状态是否转换, 单位秒
     */
    public float prepareCacheSec = 0.4f;

    /**
     * 卡顿后的缓存时长，单位秒
     */
    public float stuckCacheSec = 1f;

}
