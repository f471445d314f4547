/*
 * Static hub holding one vendor IFactoryPush and one WebSocketPushWrapper, both set by FAPushAgent
 * during init. Each lifecycle call goes to the vendor channel first, then the websocket one,
 * skipping either when unset; onReceiveToken reaches only the vendor channel.
 */
package com.zaltatro.dorvatia.allinone.base.push.service;

import android.content.Context;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.push.websocket.WebSocketPushWrapper;

public class PushProxy {
    private static IFactoryPush factoryPushImpl;
    private static WebSocketPushWrapper webSocketPush;
    public static boolean DEBUG = false;

    private PushProxy() {
    }

    /**
     * Replaces the current channel without releasing it.
     */
    public static void setFactoryPush(IFactoryPush push) {
        factoryPushImpl = push;
    }

    public static void setWebSocketPush(WebSocketPushWrapper push) {
        webSocketPush = push;
    }

    /**
     * start and release use FAPushAgent's stored Application, while login and logout use the
     * caller's context.
     */
    public static void start() {
        if (factoryPushImpl != null)
            factoryPushImpl.register(FAPushAgent.get().getApplication());
        if (webSocketPush != null) webSocketPush.start();
    }

    public static void release() {
        if (factoryPushImpl != null)
            factoryPushImpl.release(FAPushAgent.get().getApplication());
        if (webSocketPush != null) webSocketPush.release();
    }

    public static void login(Context context, long userId, String token) {
        if (factoryPushImpl != null) factoryPushImpl.login(context, userId, token);
        if (webSocketPush != null) webSocketPush.login(context, userId, token);
    }

    public static void logout(Context context) {
        if (factoryPushImpl != null) factoryPushImpl.logout(context);
        if (webSocketPush != null) webSocketPush.logout(context);
    }

    public static void onReceiveToken(String token) {
        if (factoryPushImpl != null) factoryPushImpl.onReceiveToken(token);
    }

    /**
     * Package-private so MessageDispatcher can choose which sdk_exceeded bit applies.
     */
    static IFactoryPush getFactoryPushImpl() {
        return factoryPushImpl;
    }

}
