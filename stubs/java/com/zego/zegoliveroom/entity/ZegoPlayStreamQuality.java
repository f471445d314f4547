package com.zego.zegoliveroom.entity;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): the quality of a played stream.
 */
public class ZegoPlayStreamQuality {
    public double vnetFps;
    public double vdjFps;
    public double vdecFps;
    public double vrndFps;
    public double vkbps;
    public double akbps;
    public int rtt;
    public int pktLostRate;
    public int quality;
    public int width;
    public int height;
}
