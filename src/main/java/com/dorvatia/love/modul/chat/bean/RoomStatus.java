/*
 * Online status and living room id read from JSON by Gson; there are no setters, so the fields get
 * values only through deserialization.
 */
package com.dorvatia.love.modul.chat.bean;

import com.google.gson.annotations.SerializedName;

public class RoomStatus {
    @SerializedName("onlineStatus")
    private int onlineStatus;
    @SerializedName("livingRoomId")
    private long livingRoomId;

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public long getLivingRoomId() {
        return livingRoomId;
    }
}
