/*
 * Defines the broadcast action sent when the network becomes ready.
 */
package com.zaltatro.dorvatia.push.websocket.utils;

public class KGIntent {

    /**
     * 网络已经准备好了
     */
    public static final String ACTION_NETWORK_HAS_READY = "com.zaltatro.android.action.network_has_ready";

}
