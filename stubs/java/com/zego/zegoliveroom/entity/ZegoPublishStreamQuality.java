package com.zego.zegoliveroom.entity;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): the quality of the published stream (quality 0 best .. 3 worst).
 */
public class ZegoPublishStreamQuality {
    public double vcapFps;
    public double vnetFps;
    public double vencFps;
    public double vkbps;
    public double akbps;
    public int rtt;
    public int pktLostRate;
    public int quality;
    public int width;
    public int height;
}
