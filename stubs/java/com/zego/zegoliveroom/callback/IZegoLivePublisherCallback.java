package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import java.util.HashMap;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): what happens to the stream this user publishes.
 */
public interface IZegoLivePublisherCallback {
    void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> info);

    void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality);

    void onCaptureVideoSizeChangedTo(int width, int height);

    void onCaptureVideoFirstFrame();

    void onCaptureAudioFirstFrame();

    void onMixStreamConfigUpdate(int error, String mixStreamID, HashMap<String, Object> info);

    AuxData onAuxCallback(int dataLen);

    void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);
}
