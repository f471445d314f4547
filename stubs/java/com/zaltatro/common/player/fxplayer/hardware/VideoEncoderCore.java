package com.zaltatro.common.player.fxplayer.hardware;

/**
 * Stand-in for the maker's hardware video encoder core (it drives MediaCodec on a GL surface):
 * where encoded data and errors go.
 */
public class VideoEncoderCore {
    public interface onEncoderDataCallback {
        void encoderDataCallback(byte[] data, int size, int offset, int flags, boolean isMuxer, long pts);

        void onError(int code);
    }
}
