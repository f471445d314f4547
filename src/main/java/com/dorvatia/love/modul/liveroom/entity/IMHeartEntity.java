/*
 * Heartbeat payload whose fields map to the JSON keys kugouId and msgId; msgId starts as the
 * string "0" and keeps that value when it is not set.
 */
package com.dorvatia.love.modul.liveroom.entity;

import com.google.gson.annotations.SerializedName;

public class IMHeartEntity implements Entity {

    @SerializedName("kugouId")
    private long kugouId;

    @SerializedName("msgId")
    private String msgId = "0";

    public long getKugouId() {
        return kugouId;
    }

    public void setKugouId(long kugouId) {
        this.kugouId = kugouId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

}
