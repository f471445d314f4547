/*
 * Generic command envelope mapped by Gson, whose content type T is chosen by the reader. content
 * becomes a T only when Gson is given the full parameterized type; otherwise it is filled with
 * Gson's generic maps, lists or primitives. Room, group, timestamp and request-number fields
 * surround the command number.
 */
package com.dorvatia.love.im.bean;

import com.google.gson.annotations.SerializedName;

public class IMCommand<T> {

    /**
     * cmd 是指令号
     */
    @SerializedName("cmd")
    private int cmd;

    /**
     * content 是消息内容体，业务自定义
     */
    @SerializedName("content")
    private T content;

    @SerializedName("gid")
    private long gid;

    /**
     * The Java field roomId maps to the lowercase JSON key roomid, and toString prints it under
     * that key too.
     */
    @SerializedName("roomid")
    private long roomId;

    /**
     * time 是指时间戳
     */
    @SerializedName("time")
    private long time;

    /**
     * fxReqNo starts empty, so getFxReqNo returns a non-null value unless a setter call or a JSON
     * null replaces it.
     */
    @SerializedName("fxReqNo")
    private String fxReqNo = "";

    /**
     * 群IMId
     */
    @SerializedName("groupId")
    private String groupId;


    /**
     * cmd 是指令号
     */
    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public long getGid() {
        return gid;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFxReqNo() {
        return fxReqNo;
    }

    public void setFxReqNo(String fxReqNo) {
        this.fxReqNo = fxReqNo;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * groupId is not printed, so two commands that differ only in group produce the same text.
     */
    @Override
    public String toString() {
        return "IMCommand{" +
                "cmd=" + cmd +
                ", content=" + content +
                ", gid=" + gid +
                ", roomid=" + roomId +
                ", time=" + time +
                ", fxReqNo='" + fxReqNo + '\'' +
                '}';
    }
}
