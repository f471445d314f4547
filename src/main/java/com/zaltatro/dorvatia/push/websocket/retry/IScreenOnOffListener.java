/*
 * Callback that is told whether the screen turned on (true) or off.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

/**
 * 监听亮灭屏
 *
 */
public interface IScreenOnOffListener {

    void onScreenOnOrOff(boolean isScreenOn);

}
