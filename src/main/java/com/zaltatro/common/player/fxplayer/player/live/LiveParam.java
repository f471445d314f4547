/*
 * Plain holder for one live stream to open, with defaults for the stall and cache thresholds;
 * httpProxyParam stays null unless it is set.
 */
package com.zaltatro.common.player.fxplayer.player.live;

import com.zaltatro.common.player.fxplayer.player.HttpProxyParam;

/**
 * A live stream to play and how to buffer it.
 */
public class LiveParam {
    public String path;
    public int timeout = 2;
    public boolean useHardwareDecode;
    public boolean stuckDataSwitch;
    public boolean isWifi;
    public boolean onlyAudio;
    public int aStuckTm = 150;
    public int vStuckTm = 300;
    public boolean levelCache;
    public int initialCache = 1000;
    public int increaseCache;
    public int slowRatio = 70;
    public int showThreshold = 3000;
    public float prepareCacheSec = 0.4f;
    public float stuckCacheSec = 1f;
    public long sessionId;
    public HttpProxyParam httpProxyParam;
}
