/*
 * Holds a room's candidate stream addresses per protocol, plus expiry and online status, and hands
 * the addresses out one at a time. nextStreamSrc picks the list that matches streamType, returns
 * the entry at a cursor, advances the cursor and remembers the result for currentSource. rewind
 * resets the cursor so the same list can be walked again from the start.
 */
package com.dorvatia.love.modul.liveroom.entity;

import java.util.List;

public class StreamInfo implements Entity {

    private List<String> p2p; //p2p流地址
    //终端直播服务器的httpflv流地址
    private List<String> httpflv;
    // 终端直播服务器的hls流地址
    private List<String> hls;
    //终端直播服务器的rtmp流地址
    private List<String> rtmp;
    private long expire;
    private long kugouId;
    private int status;
    private long age = 60L;

    private int index;
    private List<String> candidateSrc; // 候选流地址
    private String mCurrentSource;  // 当前正在播放的源
    /**
     * These are instance fields, not static constants, so each object carries its own copy;
     * streamType starts at 1.
     */
    int TYPE_STREAM_RTMP = 1;
    int TYPE_STREAM_HTTPFLV = 2;
    int TYPE_STREAM_HLS = 3;
    int TYPE_STREAM_P2P = 4;
    private int streamType = TYPE_STREAM_RTMP;

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    /**
     * Compares against wall-clock epoch milliseconds, so expire must be an absolute time; an unset
     * expire of 0 counts as expired.
     */
    public boolean isExpire() {
        return System.currentTimeMillis() >= expire;
    }

    /**
     * Only status 0 counts as offline; any other value, negatives included, counts as online.
     */
    public boolean isOffline() {
        return status == 0;
    }



    private int sid = 0;

    public void rewind(){
        index = 0;
    }
    /**
     * With three entries in the chosen list, successive calls return entries 0, 1 and 2, then
     * null, and keep returning null until rewind is called.
     */
    public String nextStreamSrc() {
        if (streamType == TYPE_STREAM_RTMP) {
            candidateSrc = rtmp;
        } else if (streamType == TYPE_STREAM_HTTPFLV) {
            candidateSrc = httpflv;
        } else if (streamType == TYPE_STREAM_HLS) {
            candidateSrc = hls;
        } else if (streamType == TYPE_STREAM_P2P) {
            candidateSrc = p2p;
        } else {
            candidateSrc = null;
        }
        // A null or empty list, or a cursor past the end, yields null and leaves index unchanged.
        if ((candidateSrc != null && !candidateSrc.isEmpty()) &&
                (index >= 0 && index <= candidateSrc.size() - 1)) {
            mCurrentSource = candidateSrc.get(index++);
        } else {
            mCurrentSource = null;
        }
        return mCurrentSource;
    }

    //获取当前正在播放源
    public String currentSource(){
        return mCurrentSource;
    }

    /**
     * Replaces the first two rtmp entries in place; rtmp must be non-null with at least two
     * entries, or List.set throws.
     */
    public void test(){
        rtmp.set(0,"rtmp://203.0.113.1:1935/live/fx_hifi_1000000001?token=TOKEN_PLACEHOLDER&us=100000001&tp=1566373468000531&ti=30&kd=57&ua=fx-alone-android&cn=fx&cp=1000000002&lr=0&fx-ps=2-100000001-1566373468535");
        rtmp.set(1,"rtmp://203.0.113.2:1935/live/fx_hifi_1000000001?token=TOKEN_PLACEHOLDER&us=100000001&tp=1566373468000531&ti=30&kd=57&ua=fx-alone-android&cn=fx&cp=1000000002&lr=0&fx-ps=2-100000001-1566373468535");

    }
}
