/*
 * Maps app lifecycle calls onto MessagePusher's websocket push: start schedules a delayed
 * connection, login and logout send the current or an empty UserState, and release closes the
 * connection.
 */
package com.zaltatro.dorvatia.push.websocket;

import android.content.Context;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.PushProxy;
import com.zaltatro.dorvatia.push.websocket.retry.event.UserState;

public class WebSocketPushWrapper {

    /**
     * 延迟开启长链
     */
    public void start(){
        // The delay is 1000, and PushProxy.DEBUG is passed as the reset flag.
        MessagePusher.getInstance().startDelayRealTimePush(1000,PushProxy.DEBUG);
    }

    /**
     * 通知当前用户ID和token
     */
    public void login(Context context, long kugouId, String t){
        // The user ID and token are read from the agent runtime at call time, with 0 as the third
        // UserState value.
        MessagePusher.getInstance().realTimePushUserChange(
                new UserState(FAPushAgent.get().runtime().getKuGouId(),FAPushAgent.get().runtime().getKuGouToken(),0)
        );
    }

    /**
     * 通知用户ID和token都为空
     */
    public void logout(Context context){
        MessagePusher.getInstance().realTimePushUserChange(
                new UserState(0,"",0)
        );
    }

    public void release(){
        MessagePusher.getInstance().stopRealTimePush();
    }
}
