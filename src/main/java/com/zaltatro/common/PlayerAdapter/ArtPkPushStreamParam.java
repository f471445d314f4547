/*
 * Package-private fields for a push stream: url, frame size, Wi-Fi flag, start time and code.
 */
package com.zaltatro.common.PlayerAdapter;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ArtPkPushStreamParam implements Entity {
    String url;
    int width;
    int height;
    boolean isWifi;
    long starttime;
    int code;
}
