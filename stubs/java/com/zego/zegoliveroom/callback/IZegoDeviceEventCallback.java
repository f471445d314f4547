package com.zego.zegoliveroom.callback;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): camera and microphone errors.
 */
public interface IZegoDeviceEventCallback {
    void onDeviceError(String deviceName, int errorCode);
}
