/*
 * Preload settings: an on/off switch, ping interval, per-domain connect timeout, pool size,
 * maximum keep time, sid, and the candidate domains.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class PreloadInfo implements Entity{
    public boolean onOff; //是否支持预拉流功能
    public int pingInterval; //ping 线路的时间间隔，单位毫秒
    public int bgTimeOut; //预拉流中对一个线路的域名的尝试连接超时时间，单位毫秒
    public int poolsize; //同时预拉流的个数
    public int liveTime; //预拉流的最大保持时间，单位为秒
    public int sid;
    public String[] domain;
}
