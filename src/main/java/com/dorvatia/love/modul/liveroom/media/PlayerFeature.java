/*
 * Reports player availability and answers true unconditionally.
 */
package com.dorvatia.love.modul.liveroom.media;

/**
 * 播放器功能检测
 */
public class PlayerFeature {

    /**
     * 播放器功能是否可用
     *
     * @return
     */
    public static boolean isSupported() {
        return true;
    }


}
