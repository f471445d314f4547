package com.zaltatro.dorvatia.allinone.base.push.service;

import java.util.HashMap;
import java.util.Map;

/**
 * One push message, from any channel (vendor push or the push socket), as the app's runtime gets
 * it: id, type (1 vendor, 2 the app's own socket), title, description, content (JSON text),
 * whether it is pass-through (1) or a shown notification (0), and its extra key/values.
 */
public class FAPushMessage {
    private String messageId;
    private int messageType;
    private String title;
    private String description;
    private String content;
    private int passThrough;
    private Map<String, String> extra = new HashMap<>();

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra == null ? new HashMap<String, String>() : extra;
    }

    @Override
    public String toString() {
        return "FAPushMessage{id=" + messageId + ", type=" + messageType + ", title=" + title + ", passThrough="
                + passThrough + ", content=" + content + ", extra=" + extra + "}";
    }
}
