package com.dorvatia.love.modul.liveroom.websocket.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * The room socket's answer to a login, ping or sent message ({"cmd", "msgId", "code", "msg"}),
 * and the kick-and-close notice. Code 0 is success.
 */
public class LiveRoomSendMsgResult implements Entity {

    /**
     * The session has expired: logging in again on the same socket can succeed.
     */
    public static final int CODE_RELOGIN = 6;

    private int cmd;
    private String msgId;
    private int code = -1;
    private String msg;

    public int getCmd() {
        return cmd;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSucc() {
        return code == 0;
    }

    public boolean canRelogin() {
        return code == CODE_RELOGIN;
    }
}
