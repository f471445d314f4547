/*
 * Callback that receives the new UserState when the user changes.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

import com.zaltatro.dorvatia.push.websocket.retry.event.UserState;

/**
 * 监听user变化
 */
public interface IUserChangeListener {

    void update(UserState user);
}
