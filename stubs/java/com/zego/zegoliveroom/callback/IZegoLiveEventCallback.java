package com.zego.zegoliveroom.callback;

import java.util.HashMap;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): retry and break events of the streams.
 */
public interface IZegoLiveEventCallback {
    void onLiveEvent(int event, HashMap<String, String> info);
}
