/*
 * Plain holder of record and encode settings; by default a 360x640 picture at 15 fps and a
 * 600*1000 video bit rate, with 44100 Hz stereo audio at 64*1000.
 */
package com.zaltatro.common.player.fxplayer;

/**
 * What the pusher records and how it encodes it.
 */
public class RecordParamer {
    public String path;
    public int width = 360;
    public int height = 640;
    public int v_fps = 15;
    public int v_bit_rate = 600 * 1000;
    public int gopSize = 2;
    public int profile_level = 1;
    public boolean useHardwareEncoder;
    public String reportConfig;
    public int mAudioEncoderType;
    public int a_sample_rate = 44100;
    public int a_channels = 2;
    public int a_bit_rate = 64 * 1000;
}
