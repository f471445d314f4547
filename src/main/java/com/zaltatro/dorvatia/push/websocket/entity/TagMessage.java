/*
 * Describes one tag request: a code, a type, a data string, the callback that receives the result,
 * and a flag marking whether it has been handled.
 */
package com.zaltatro.dorvatia.push.websocket.entity;

import android.os.SystemClock;
import android.support.annotation.NonNull;

public class TagMessage {

    private String requestID;
    private int code;
    private int type;
    private String data;
    @NonNull
    private ITagOperationCallBack callBack;
    /**
     * Starts false and changes only through setIsHandled.
     */
    private boolean isHandled;

    public TagMessage(int code, int type, String data, @NonNull ITagOperationCallBack mCallBack) {
        // The id joins type, data and the elapsed realtime in milliseconds as text, so type 1 with
        // data "x" at 5000 ms gives "1x5000". Requests with the same type and data made in the
        // same millisecond get the same id.
        this.requestID = type + data + SystemClock.elapsedRealtime();
        this.code = code;
        this.type = type;
        this.data = data;
        callBack = mCallBack;
    }

    public String getRequestID() {
        return requestID;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    @NonNull
    public ITagOperationCallBack getCallBack() {
        return callBack;
    }

    public boolean isHandled() {
        return isHandled;
    }

    public void setIsHandled(boolean handled) {
        isHandled = handled;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "TagMessage{" +
                "requestID='" + requestID + '\'' +
                ", code=" + code +
                ", type=" + type +
                ", data='" + data + '\'' +
                '}';
    }
}
