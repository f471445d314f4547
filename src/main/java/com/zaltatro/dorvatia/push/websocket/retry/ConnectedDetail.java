/*
 * Holds a successful websocket connection event: the JSON payload received, the latency, and the
 * client that connected.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

/** websocket连接成功事件
 *
 */
public class ConnectedDetail {

    public JSONObject json;

    public long latency;

    public WebSocketClient client;

    public ConnectedDetail(JSONObject json,long latency,WebSocketClient client) {
        this.json = json;
        this.latency = latency;
        this.client = client;
    }


}
