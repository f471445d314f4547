package com.dorvatia.love.im.callback;

/**
 * 连接监听
 */
public interface ConnectionListener {


    /**
     * 连接成功
     */
    void onConnected();


    /**
     * 断开连接
     */
    void onDisconnected();
}
