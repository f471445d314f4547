package com.zego.zegoliveroom.callback;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): pre-processing of captured audio.
 */
public interface IZegoAudioPrepCallback {
    void onAudioPrep(ByteBuffer in, int samples, int sampleRate, int channels, ByteBuffer out);
}
