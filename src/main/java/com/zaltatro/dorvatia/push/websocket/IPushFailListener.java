/*
 * Single-method callback that receives a topic and a message string on failure.
 */
package com.zaltatro.dorvatia.push.websocket;

public interface IPushFailListener {
    void onFail(String topic, String jsongMsg);
}
