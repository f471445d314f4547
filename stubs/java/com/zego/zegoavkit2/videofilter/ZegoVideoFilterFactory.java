package com.zego.zegoavkit2.videofilter;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): makes the video filter when capture starts and drops it when it stops.
 */
public abstract class ZegoVideoFilterFactory {
    protected abstract ZegoVideoFilter create();

    protected abstract void destroy(ZegoVideoFilter filter);

    /** Used by ZegoLiveRoom when capture starts and stops. */
    public ZegoVideoFilter createFilter() {
        return create();
    }

    public void destroyFilter(ZegoVideoFilter filter) {
        destroy(filter);
    }
}
