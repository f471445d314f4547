/*
 * Numeric command codes sent in the "cmd" field and matched against replies for login, relogin,
 * ping, send and kick-and-close.
 */
package com.dorvatia.love.modul.liveroom.websocket;

final public class ProtocolParams {

    public static final  long FX_LOGIN = 100100;
    public static final  long FX_RECONNECTLOGIN = 100101;
    public static final  long FX_PING = 200100;
    public static final  long FX_SEND_MSG_REQ = 300100;
    public static final  long FX_WEBSOCKET_KICK_AND_CLOSE = 400100;

    private ProtocolParams() {

    }
}
