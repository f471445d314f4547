package com.zego.zegoavkit2.mixstream;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): a mix request: the inputs and the output.
 */
public class ZegoCompleteMixStreamInfo {
    public ZegoMixStreamInfo[] inputStreamList;
    public String outputStreamId;
    public boolean outputIsUrl;
    public int outputWidth;
    public int outputHeight;
    public String outputBackgroundImage;
    public int outputFps;
    public int outputBitrate;
    public int outputAudioConfig;
}
