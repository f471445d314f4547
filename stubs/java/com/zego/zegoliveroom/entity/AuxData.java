package com.zego.zegoliveroom.entity;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): audio mixed into the published stream.
 */
public class AuxData {
    public byte[] dataBuf;
    public int dataLength;
    public int sampleRate;
    public int channelCount;
}
