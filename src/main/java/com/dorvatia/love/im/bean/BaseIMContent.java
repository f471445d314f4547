/*
 * Holds one business message payload as a Gson-mapped bean, where each field reads and writes the
 * JSON key in its SerializedName. All string fields except uniqId start as empty strings. Gson can
 * use the implicit no-arg constructor, so keys missing from the JSON keep these initial values.
 * receiverId and receiverName have only getters, so they come from the JSON or keep their
 * defaults.
 */
package com.dorvatia.love.im.bean;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * 各业务应用内消息实体
 */
public class BaseIMContent {

    /**
     * uniqId has no initializer, so it stays null unless it is set or is present in the JSON.
     */
    @SerializedName("uniqId")
    private String uniqId;

    /**
     * bizId is 0 when absent. IMMessage.getBizId returns it, and ImMessageDispatcherImpl compares
     * it against 100003, 100004 and 100006 to decide whether to refresh user info.
     */
    @SerializedName("bizId")
    private int bizId;
    /**
     * 接收消息的userId
     */
    @SerializedName("receiverId")
    @NonNull
    private String receiverId = "";

    @SerializedName("receiverName")
    @NonNull
    private String receiverName = "";

    /**
     * 该条消息发送者对应的userId
     */
    @SerializedName("senderId")
    @NonNull
    private String senderId = "";
    /**
     * 该条消息发送者对应的昵称
     */
    @SerializedName("senderName")
    @NonNull
    private String senderName = "";

    /**
     * 该条消息发送者对应的头像
     */
    @SerializedName("senderAvatar")
    @NonNull
    private String senderAvatar = "";

    /**
     * 该条消息的展示内容
     */
    @SerializedName("content")
    private String content = "";

    /**
     * gender starts at 1, so a payload with no gender key reads as 1. The room-entry constructor
     * in IMMessage overwrites it from the notice.
     */
    @SerializedName("gender")
    private int gender = 1;

    public String getUniqId() {
        return uniqId;
    }

    public void setUniqId(String uniqId) {
        this.uniqId = uniqId;
    }

    public int getBizId() {
        return bizId;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    @NonNull
    public String getReceiverName() {
        return receiverName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @NonNull
    public String getReceiverId() {
        return receiverId;
    }

    @NonNull
    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(@NonNull String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Prints every field for logging; a null uniqId shows as the text null.
     */
    @Override
    public String toString() {
        return "BaseIMContent{" +
                "uniqId='" + uniqId + '\'' +
                ", bizId=" + bizId +
                ", receiverId='" + receiverId + '\'' +
                ", receiverName='" + receiverName + '\'' +
                ", senderId='" + senderId + '\'' +
                ", senderName='" + senderName + '\'' +
                ", senderAvatar='" + senderAvatar + '\'' +
                ", content='" + content + '\'' +
                ", gender=" + gender +
                '}';
    }
}
