/*
 * Carries one command (number, payload and group id) that ImMessageDispatcherImpl groups by cmd
 * and hands to the dispatchers registered for it. toJson serialises it through JsonUtils.
 */
package com.dorvatia.love.im.bean;

import com.dorvatia.love.common.utils.JsonUtils;
import com.google.gson.annotations.SerializedName;

public class GroupIMCommand {

    @SerializedName("cmd")
    private int cmd;

    @SerializedName("content")
    private Object content;

    @SerializedName("groupId")
    private String groupId;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public Object getContent() {
        return content;
    }

    /**
     * content is declared Object, so Gson can put any JSON shape into it when reading, but this
     * setter stores only strings.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
