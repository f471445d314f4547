/*
 * Callbacks for the realtime push connection: state refreshes, connect progress, failures with a
 * code and a retry flag, stops with a reason, and batches of PushMessage with app and channel IDs.
 */
package com.zaltatro.dorvatia.push.websocket;

import com.zaltatro.dorvatia.push.websocket.entity.PushMessage;

import java.util.List;

public interface IRealTimePushListener {

    void freshRealTimePushState(int realTimePushState);

    void onConnected();

    void onConnecting();

    void onFailed(int failCode, boolean quicklyRetry);

    void onQuicklyRetryFailed();

    void onStoped(int failCode, String message);

    void onPushMessage(List<PushMessage> list, int appid, int channelId);

}
