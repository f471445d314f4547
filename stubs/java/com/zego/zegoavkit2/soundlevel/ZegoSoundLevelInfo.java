package com.zego.zegoavkit2.soundlevel;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): how loud a stream is.
 */
public class ZegoSoundLevelInfo {
    public String streamID;
    public float soundLevel;
}
