package com.dorvatia.love.modul.liveroom.entity;

/**
 * Same expiry and status rules as StreamInfo: expire is epoch milliseconds and status 0 means
 * offline.
 */
public class StreamInfo1 implements Entity {
    int TYPE_STREAM_RTMP = 1;
    int TYPE_STREAM_HTTPFLV = 2;
    int TYPE_STREAM_HLS = 3;
    int TYPE_STREAM_P2P = 4;

    private long expire;
    private int status;
    private long age = 60L;

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public boolean isExpire() {
        return System.currentTimeMillis() >= expire;
    }

    public boolean isOffline() {
        return status == 0;
    }
}
