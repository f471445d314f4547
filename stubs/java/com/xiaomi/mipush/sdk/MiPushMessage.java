package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Xiaomi push SDK (not served by Maven Central): a push message as the SDK hands
 * it to the app's receiver.
 */
public class MiPushMessage implements Serializable {
    /**
     * Only these fields exist here; the Xiaomi SDK's message also carries others, such as topic,
     * alias and notify id.
     */
    private String messageId;
    private String content;
    private String title;
    private String description;
    private int passThrough;
    private Map<String, String> extra = new HashMap<>();

    public String getMessageId() { return messageId; }
    public void setMessageId(String v) { messageId = v; }
    public String getContent() { return content; }
    public void setContent(String v) { content = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
    public String getDescription() { return description; }
    public void setDescription(String v) { description = v; }
    public int getPassThrough() { return passThrough; }
    public void setPassThrough(int v) { passThrough = v; }
    public Map<String, String> getExtra() { return extra; }
    public void setExtra(Map<String, String> v) { extra = v; }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", passThrough=" + passThrough + ", content=" + content + "}";
    }
}
