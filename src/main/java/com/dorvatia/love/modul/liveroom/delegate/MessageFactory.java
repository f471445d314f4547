package com.dorvatia.love.modul.liveroom.delegate;

import android.os.Message;

import com.dorvatia.love.modul.liveroom.events.BasePresenter;

/**
 * Builds the messages that presenters dispatch to their host, from the shared pool.
 */
public final class MessageFactory {

    private MessageFactory() {
    }

    public static Message obtainMessage(int what, Object obj) {
        return BasePresenter.obtainMessage(what, obj);
    }
}
