/*
 * Contract for handing an Android Message to a dispatcher.
 */
package com.dorvatia.love.modul.liveroom.gift.service.common;

import android.os.Message;

public interface MessageHandler {
    void sendMessage(Message message);
}
