/*
 * Host-side contract the push module calls back into: it supplies user and device identity,
 * channel, a tag filter and an IO executor, and receives delivered messages and notification
 * clicks. MessageDispatcher reaches it through FAPushAgent.runtime(). Only getWebSocketInterval
 * has a body; DefaultRuntimeImpl is the no-op implementation FAPushAgent falls back to.
 */
package com.zaltatro.dorvatia.allinone.base.push.agent;

import android.content.Context;

import com.zaltatro.dorvatia.allinone.base.push.service.FAPushMessage;

public abstract class FAPushRuntime {
    public abstract int getVersion();

    /**
     * 获取当前用户酷狗id
     */
    public abstract long getKuGouId();

    /**
     * 获取当前用户酷狗token
     */
    public abstract String getKuGouToken();

    /**
     * 获取本地酷狗id
     */
    public abstract long getLocalKuGouId();

    /**
     * 获取本地酷狗token
     */
    public abstract String getLocalKuGouToken();

    /**
     * 获取uuid
     */
    public abstract String getUUID();

    /**
     * 获取渠道号
     */
    public abstract String getChannel();

    /**
     * 判断当前tag是否通过
     */
    public abstract boolean isPassTag(String tag);

    /**
     * 收到消息回调
     */
    public abstract void onReceiveMessage(Context context,FAPushMessage message,boolean isNotify);

    /**
     * 通知栏消息被点击回调
     */
    public abstract void onNotificationMessageClicked(Context context,FAPushMessage message);

    /**
     * How and on which thread the runnable runs is left to the implementation.
     */
    public abstract void postTaskToIOThread(Runnable runnable);

    /**
     * WebSocket 轮询推送的间隔时间，默认0
     */
    public long getWebSocketInterval(){
        // The only non-abstract method, so implementers may leave it alone.
        return 0;
    }

    /**
     * 获取deviceId
     */
    public abstract String getDeviceId();

    /**
     * 获取android id
     */
    public abstract String getAndroidId();

    /**
     * 上报统计事件
     */
    public abstract void onBiEvent(String param);

    /**
     * Returns 0, empty strings or false everywhere and ignores every callback, so messages
     * delivered while it is in place are not handled.
     */
    public static class DefaultRuntimeImpl extends FAPushRuntime{
        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public long getKuGouId() {
            return 0;
        }

        @Override
        public String getKuGouToken() {
            return "";
        }

        @Override
        public String getUUID() {
            return "";
        }

        @Override
        public long getLocalKuGouId() {
            return 0;
        }

        @Override
        public String getLocalKuGouToken() {
            return "";
        }

        @Override
        public String getChannel() {
            return "";
        }

        @Override
        public boolean isPassTag(String tag) {
            // False here means MessageDispatcher's websocket path passes isNotify true only for
            // messages FxMsgDao already holds.
            return false;
        }

        @Override
        public void onReceiveMessage(Context context, FAPushMessage message, boolean isNotify) {

        }

        @Override
        public void onNotificationMessageClicked(Context context, FAPushMessage message) {

        }

        /**
         * The runnable is not run.
         */
        @Override
        public void postTaskToIOThread(Runnable runnable) {

        }

        @Override
        public String getDeviceId() {
            return "";
        }

        @Override
        public String getAndroidId() {
            return "";
        }

        @Override
        public void onBiEvent(String param) {

        }
    }
}
