/*
 * Presenter that forwards Messages to a replaceable callback; dispatchMessage drops the message
 * silently while the callback is null, and setCallback may swap it at any time.
 */
package com.dorvatia.love.modul.liveroom.events;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 支持handle message能力的Presenter
 */
public class MessageHandlerPresenter extends BasePresenter {
    MessageCallback callback;

    public interface MessageCallback extends Handler.Callback {
    }

    public MessageHandlerPresenter(Activity activity, MessageCallback callback) {
        super(activity);
        this.callback = callback;
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    protected void dispatchMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
