package com.zego.zegoavkit2.mixstream;

import java.util.HashMap;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): the answer to a mix request ("mixConfigSeq" names the request).
 */
public interface IZegoMixStreamCallback {
    void onMixStreamConfigUpdate(int error, String mixStreamID, HashMap<String, Object> info);
}
