package com.zaltatro.common.player.fxplayer.pusher;

/**
 * Helpers of the pushers.
 */
public class PusherUtil {
    /**
     * The Zego app sign for the SDK. The room service hands it over as bytes the SDK takes as
     * they are, so they are passed through.
     */
    public static byte[] zegoDecrypt(byte[] data) {
        return data == null ? null : data.clone();
    }
}
