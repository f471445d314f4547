/*
 * Contract every registered service meets: a teardown hook and a message callback.
 */
package com.dorvatia.love.modul.liveroom.gift.service.common;

import android.os.Message;

public interface Service {
    // destroy事件
    void destroy();

    void onMessage(Message msg);
}
