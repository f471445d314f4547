/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    private String msgId = UUID.randomUUID().toString();
    private long seq;
    private String sender = "";
    private long timestamp = System.currentTimeMillis() / 1000;
    private int customInt;
    private String customStr = "";
    private TIMMessageStatus status = TIMMessageStatus.Sending;
    private boolean read = true;
    TIMConversation conversation;

    /** Returns 0 when the elem was added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public int getElementCount() {
        return elems.size();
    }

    public String getMsgId() {
        return msgId;
    }

    public long getSeq() {
        return seq;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** Seconds. */
    public boolean setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return true;
    }

    public long timestamp() {
        return timestamp;
    }

    public void setCustomInt(int customInt) {
        this.customInt = customInt;
    }

    public int getCustomInt() {
        return customInt;
    }

    public void setCustomStr(String customStr) {
        this.customStr = customStr;
    }

    public TIMMessageStatus status() {
        return status;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }

    public boolean isRead() {
        return read || isSelf();
    }

    void setRead(boolean read) {
        this.read = read;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    JSONObject toJson() throws JSONException {
        JSONArray a = new JSONArray();
        for (TIMElem e : elems) a.put(e.toJson());
        return new JSONObject().put("msgId", msgId).put("time", timestamp).put("customInt", customInt)
                .put("customStr", customStr).put("elems", a);
    }

    void readReceipt(JSONObject o) {
        msgId = o.optString("msgId", msgId);
        seq = o.optLong("seq");
        timestamp = o.optLong("time", timestamp);
    }

    static TIMMessage read(JSONObject o) throws JSONException {
        TIMMessage m = new TIMMessage();
        m.readReceipt(o);
        m.sender = o.optString("sender");
        m.customInt = o.optInt("customInt");
        m.customStr = o.optString("customStr");
        m.status = TIMMessageStatus.SendSucc;
        m.read = o.optBoolean("read", false);
        JSONArray a = o.optJSONArray("elems");
        for (int i = 0; a != null && i < a.length(); i++) {
            m.elems.add(TIMElem.fromJson(a.getJSONObject(i)));
        }
        return m;
    }
}
