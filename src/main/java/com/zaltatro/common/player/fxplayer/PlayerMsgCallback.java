package com.zaltatro.common.player.fxplayer;

/**
 * Messages from the native pusher: type (event, info, error, data), code, extra and data.
 */
public interface PlayerMsgCallback {
    void onPlayerMsgCallback(int msgType, int msgCode, int msgExt, byte[] data);
}
