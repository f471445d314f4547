package com.dorvatia.love.im.callback;

/**
 * 用户状态监听：被其他终端踢下线、签名过期
 */
public interface UserStateListener {

    /**
     * 被其他终端踢下线
     */
    void onForceOffline();

    /**
     * 用户签名过期，需要重新登录
     */
    void onUserSigExpired();
}
