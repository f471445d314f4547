/*
 * Each of the three TIMConnListener callbacks (connected, disconnected with code and text, Wi-Fi
 * needing sign-in) does nothing here.
 */
package com.dorvatia.love.im.callback;

import com.tencent.imsdk.TIMConnListener;

/**
 * IM连接监听的空实现，只需重写关心的回调
 */
public class SimpleConnListener implements TIMConnListener {

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(int code, String desc) {
    }

    @Override
    public void onWifiNeedAuth(String name) {
    }
}
