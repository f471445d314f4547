package com.zego.zegoliveroom.callback;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): side data sent along a played stream.
 */
public interface IZegoMediaSideCallback {
    void onRecvMediaSideInfo(String streamID, ByteBuffer data, int dataLen);
}
