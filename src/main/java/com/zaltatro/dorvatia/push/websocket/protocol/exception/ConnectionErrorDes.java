/*
 * Maps close codes to short texts for logs and failure reports. Standard WebSocket codes and three
 * five-digit codes used by the push have texts; any other code returns null, so callers need their
 * own fallback.
 */
package com.zaltatro.dorvatia.push.websocket.protocol.exception;

import org.java_websocket.framing.CloseFrame;

/**
 * Texts for WebSocket close codes (RFC 6455) and the push's own codes; null for others.
 */
public class ConnectionErrorDes {
    public static String getDefaultReason(int code) {
        switch (code) {
            case CloseFrame.NORMAL:
                return "normal closure";
            case CloseFrame.GOING_AWAY:
                return "going away";
            case CloseFrame.PROTOCOL_ERROR:
                return "protocol error";
            case CloseFrame.REFUSE:
                return "unsupported data";
            // 1005 and 1006 are reserved for local reporting and never appear in a close frame.
            case CloseFrame.NOCODE:
                return "no status";
            case CloseFrame.ABNORMAL_CLOSE:
                return "abnormal closure";
            case CloseFrame.NO_UTF8:
                return "invalid payload";
            case CloseFrame.POLICY_VALIDATION:
                return "policy violation";
            case CloseFrame.TOOBIG:
                return "message too big";
            case CloseFrame.UNEXPECTED_CONDITION:
                return "server error";
            // QuicklyRetryMode.onPerClose treats 40001 as final and goes to FailedState instead of
            // retrying.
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
