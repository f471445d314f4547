package com.dorvatia.love.modul.liveroom.websocket.callback;

import com.dorvatia.love.im.bean.BaseIMContent;
import com.dorvatia.love.im.bean.IMMessage;

/**
 * One message sent to the live room (over the room socket, or over HTTP when no socket address
 * is left), and the answer to it.
 */
public abstract class LiveRoomSendMsgCallBack {

    private final SendData sendData;

    public LiveRoomSendMsgCallBack(IMMessage message) {
        sendData = new SendData(message);
    }

    public abstract void onSendSuccess(IMMessage message);

    public abstract void onSendFailure(IMMessage message, int code, String msg);

    public SendData getSendData() {
        return sendData;
    }

    public SendData getMessage() {
        return sendData;
    }

    public void onSuccess(SendData data) {
        onSendSuccess(data.message);
    }

    public void onFailure(SendData data, int code, String msg) {
        onSendFailure(data.message, code, msg);
    }

    /**
     * The message with the id that the room's answer carries back.
     */
    public static class SendData {
        private final IMMessage message;
        private String msgId;

        SendData(IMMessage message) {
            this.message = message;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public BaseIMContent getBody() {
            return message != null ? message.getBaseContent() : null;
        }

        public SendData getPayload() {
            return this;
        }

        /**
         * The text that is sent: the message's content, as the socket sends it.
         */
        public String serialize() {
            return getBody() != null ? getBody().getContent() : null;
        }
    }
}
