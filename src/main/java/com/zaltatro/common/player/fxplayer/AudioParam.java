package com.zaltatro.common.player.fxplayer;

/**
 * The format of PCM audio handed out by the player.
 */
public class AudioParam {
    public int sampleRate = 44100;
    public int channels = 2;
    public int bitsPerSample = 16;
}
