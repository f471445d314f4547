package com.zego.zegoavkit2.mixstream;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): one input of a mixed stream and its place on the canvas.
 */
public class ZegoMixStreamInfo {
    public String streamID;
    public int top;
    public int left;
    public int bottom;
    public int right;
}
