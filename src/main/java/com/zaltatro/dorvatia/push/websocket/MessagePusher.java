/*
 * Process-wide facade over PushImpl for the realtime websocket push. Each method fetches PushImpl
 * for the agent's application and forwards a start, delayed start, restart, close, state query or
 * user change to it. Both start methods also register a built-in listener. That listener logs
 * connection events and hands the object of each non-null PushMessage to MessageDispatcher. Delays
 * and reset flags pass through unchanged, so what they mean is decided by PushImpl.
 */
package com.zaltatro.dorvatia.push.websocket;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.MessageDispatcher;
import com.zaltatro.dorvatia.push.websocket.entity.PushMessage;
import com.zaltatro.dorvatia.push.websocket.retry.event.UserState;

import java.util.List;

public class MessagePusher {

    private static final String TAG = "MessagePusher";
    private static volatile MessagePusher sPusher;

   /**
    * Lazily creates the one shared instance under the class lock, so concurrent first calls get
    * the same object.
    */
   public static synchronized MessagePusher getInstance() {
        if(sPusher ==null){
            synchronized (MessagePusher.class){
                if(sPusher ==null){
                    sPusher=new MessagePusher();
                }
            }
        }
        return sPusher;
    }

    /**
     * Built-in listener that is registered on every start; apart from dispatching messages it only
     * logs, and it ignores state refreshes.
     */
    private IRealTimePushListener mRealTimePushListener = new IRealTimePushListener() {

        @Override
        public void freshRealTimePushState(int realTimePushState) {

        }

        @Override
        public void onQuicklyRetryFailed() {
            InternalLogUtil.e(TAG, "Msg onQuicklyRetryFailed");
        }

        @Override
        public void onFailed(int failCode, boolean enableRetry) {
            InternalLogUtil.e(TAG, "Msg onFailed: code: "+failCode + ", enableRetry? " + enableRetry);
        }

        @Override
        public void onConnecting() {
            InternalLogUtil.d(TAG, "Msg onConnecting");
        }

        @Override
        public void onConnected() {
            InternalLogUtil.d(TAG, "Msg onConnected");
        }

        @Override
        public void onStoped(int failCode, String message) {
            InternalLogUtil.e(TAG, "Msg onStoped : code="+failCode + ", reason="+message);
        }

        @Override
        public void onPushMessage(List<PushMessage> messageList, int appid, int channelId) {
            InternalLogUtil.d(TAG, "onPushMessage --- data个数:" + (messageList!=null?messageList.size():0));
            // A null list is logged as 0 messages and then ignored; null entries inside a list are
            // skipped one at a time.
            if(messageList==null){
                return;
            }
            for(PushMessage p : messageList){
                if(p==null){
                    continue;
                }
                // Each message is dispatched separately with the application context, in list
                // order.
                MessageDispatcher.onWebSocketNotificationMessageArrived(FAPushAgent.get().getApplication(),p.getMessageObject());
            }


        }
    };

    public void registerRealTimePush(IRealTimePushListener listener) {
        InternalLogUtil.i(TAG, "register realtime push");
        PushImpl.getInstance(FAPushAgent.get().getApplication()).register(listener);
    }

    public void startRealTimePush(boolean reset) {
        InternalLogUtil.i(TAG, "start realtime push (establish websocket)");
        // The connection is requested first, and the built-in listener is registered afterwards,
        // on every call.
        PushImpl.getInstance(FAPushAgent.get().getApplication()).start(reset);

        // 尝试同时注册一下实时推送监听
        registerRealTimePush(mRealTimePushListener);
    }

    public void startDelayRealTimePush(long delayTime, boolean reset) {
        InternalLogUtil.i(TAG, "start realtime push (establish websocket) delay");
        PushImpl.getInstance(FAPushAgent.get().getApplication()).delayStart(delayTime, reset);
        // The built-in listener is registered as soon as delayStart returns.
        registerRealTimePush(mRealTimePushListener);
    }

    public void startAgainRealTimePush(int curRetryCount,  boolean reset, long delayTime) {
        // Unlike the two start methods above, this one registers no listener; it passes the
        // caller's retry count straight through.
        PushImpl.getInstance(FAPushAgent.get().getApplication()).start(curRetryCount, reset, delayTime);
    }

    /**
     * 关闭WebSocket连接.
     */
    public void stopRealTimePush() {
        InternalLogUtil.i(TAG, "stop realtime push (close websocket)");
        PushImpl.getInstance(FAPushAgent.get().getApplication()).close();
    }

    /**
     *
     * @param delayTime 延迟关闭WebSocket连接的时间.
     */
    public void stopDelayRealTimePush(long delayTime) {
        InternalLogUtil.i(TAG, "stop realtime push (close websocket) delay");
        PushImpl.getInstance(FAPushAgent.get().getApplication()).delayClose(delayTime);
    }

    /**
     * 实时推送状态
     */
    public int getRealTimePushState() {
        return PushImpl.getInstance(FAPushAgent.get().getApplication()).getRealTimePushState();
    }

    /**
     * 当前长链状态
     */
    public int curRealTimePushState(){
        // Returns PushImpl.getStatus, which is a separate value from the one getRealTimePushState
        // returns.
        return PushImpl.getInstance(FAPushAgent.get().getApplication()).getStatus();
    }

    /**
     * 在RealTime的情况下，
     * 会通知lib当前的用户信息变更了，比如登录了/退出了/或者改用其它帐号登录
     */
    public void realTimePushUserChange(UserState userState) {
        // The UserState is passed on as given; WebSocketPushWrapper builds one from the runtime
        // user on login and an empty one on logout.
        PushImpl.getInstance(FAPushAgent.get().getApplication()).notifyUserChanged(userState);
    }

}
