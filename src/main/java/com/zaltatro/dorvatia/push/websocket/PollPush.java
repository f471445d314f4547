/*
 * Defines a request method typed to return a UserMessage, alongside a log tag constant.
 */
package com.zaltatro.dorvatia.push.websocket;

import com.zaltatro.dorvatia.push.websocket.entity.UserMessage;

public class PollPush {
    private static final String TAG = "PollPush";

    public UserMessage request() {
        return null;
    }
}
