package com.zego.zegoliveroom.entity;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): a stream in a room and who publishes it.
 */
public class ZegoStreamInfo {
    public String userID;
    public String userName;
    public String streamID;
    public String extraInfo = "";

    @Override
    public String toString() {
        return "ZegoStreamInfo{userID=" + userID + ", streamID=" + streamID + "}";
    }
}
