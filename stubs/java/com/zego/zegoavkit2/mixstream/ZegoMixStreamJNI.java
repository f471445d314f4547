package com.zego.zegoavkit2.mixstream;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): where mix answers go.
 */
public final class ZegoMixStreamJNI {
    private static IZegoMixStreamCallback callback;

    private ZegoMixStreamJNI() {
    }

    public static synchronized void setCallback(IZegoMixStreamCallback cb) {
        callback = cb;
    }

    public static synchronized IZegoMixStreamCallback getCallback() {
        return callback;
    }
}
