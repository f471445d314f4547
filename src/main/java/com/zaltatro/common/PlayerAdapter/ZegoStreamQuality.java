/*
 * Public holder, in a final class, of one stream's quality readings: network quality, round-trip
 * time, loss rate, bitrates, delay, frame rates and audio break rate. Every field starts at Java's
 * zero default.
 */
package com.zaltatro.common.PlayerAdapter;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public final class ZegoStreamQuality implements Entity {
    /**
     * 网络质量
     */
    public int quality;
    /**
     * 网络往返时间
     */
    public int rtt;
    /**
     * 丢包率
     */
    public int pktLostRate;
    /**
     * 视频比特率
     */
    public double videoBitrate;
    /**
     * 音频比特率
     */
    public double audioBitrate;
    /**
     * 延迟
     */
    public int delay;
    /**
     * 视频帧率
     */
    public double videoFPS;
    /**
     * 采集帧率
     */
    public double videoCaptureFPS;
    /**
     * 音频卡顿率
     */
    public double audioBreakRate;
}
