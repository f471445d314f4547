/*
 * Receives events from a streaming room: state changes with an extra code, errors and warnings
 * with messages, publish quality per stream id, and raw audio as a ByteBuffer with a length. It
 * also receives stream additions, removals and updates, room disconnects and reconnects, room
 * messages, and publish and connection lifecycle signals.
 */
package com.dorvatia.love.modul.liveroom.media.inner;

import com.dorvatia.love.modul.liveroom.entity.FaZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import java.nio.ByteBuffer;

public interface PlayerEventListener {
    void onStateChanged(int state, int extra);

    void onError(int code, int extra, String message);

    void onWarning(int code, String message);

    void onPublishQuality(String streamId, ZegoPublishStreamQuality zegoStreamQuality);

    void onAudioData(String streamId, ByteBuffer audioData, int dataLength);

    void onStreamUpdate(FaZegoStreamInfo[] faZegoStreamInfos);

    void onStreamAdded(String streamId);

    void onStreamsRemoved(FaZegoStreamInfo[] faZegoStreamInfos);

    void onStreamRemoved(String streamId);

    void onRoomDisconnected(String roomId);

    void onRoomReconnected(String roomId);

    void onRoomMessage(String content);

    void onPushStreamSuccess();

    void onDisconnected();

    void onPublishStart();

    void onTempBroken();

    void onReconnected();
}
