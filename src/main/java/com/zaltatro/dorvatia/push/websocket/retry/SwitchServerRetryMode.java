package com.zaltatro.dorvatia.push.websocket.retry;

import com.zaltatro.dorvatia.push.websocket.PushImpl;

import java.util.List;

/**
 * The push's normal connecting: it dials the known addresses in turn (those given first), and
 * moves to the next one when a connection fails.
 */
public class SwitchServerRetryMode extends LiveRoomRetryMode {
    private static final int TYPE = 2;

    public SwitchServerRetryMode(List<String> group, PushImpl manager) {
        super(group, manager);
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
