/*
 * Contract for connection states: each one reports an integer state number.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

/**
 * 描述websocket内部类的状态
 *
 */
public interface IConnectState {

    int getState();
}
