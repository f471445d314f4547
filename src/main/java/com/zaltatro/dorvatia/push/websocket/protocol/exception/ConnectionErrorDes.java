package com.zaltatro.dorvatia.push.websocket.protocol.exception;

/**
 * Texts for WebSocket close codes (RFC 6455) and the push's own codes; null for others.
 */
public class ConnectionErrorDes {
    public static String getDefaultReason(int code) {
        switch (code) {
            case 1000:
                return "normal closure";
            case 1001:
                return "going away";
            case 1002:
                return "protocol error";
            case 1003:
                return "unsupported data";
            case 1005:
                return "no status";
            case 1006:
                return "abnormal closure";
            case 1007:
                return "invalid payload";
            case 1008:
                return "policy violation";
            case 1009:
                return "message too big";
            case 1011:
                return "server error";
            case 40001:
                return "no network";
            case 40002:
                return "not a push server";
            case 40003:
                return "reconnecting too often";
            default:
                return null;
        }
    }
}
