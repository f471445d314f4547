/*
 * Groups the push messages received for one user id, with fromType recording whether they came
 * from polling or the websocket. fromJson builds one from a JSON object but never sets fromType.
 * It stays 0, which matches neither source constant, until setFromType is called.
 */
package com.zaltatro.dorvatia.push.websocket.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMessage {

    public static final int FROM_POLL = 2;
    public static final int FROM_WEBSOCKET = 1;
    public static final String POLL_TYPE_MESSAGE_OFFLINE = "0";

    private int uid;
    private List<PushMessage> messages;
    private int fromType;

    public UserMessage(){}

    public UserMessage(int uid, List<PushMessage> messages){
        this.uid = uid;
        this.messages = messages;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setMessages(List<PushMessage> messages) {
        this.messages = messages;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public List<PushMessage> getMessages() {
        return messages;
    }

    public int getUid() {
        return uid;
    }

    public static UserMessage fromJson(JSONObject userMessageJson){
        // A missing or non-numeric uid becomes -1.
        int uid = userMessageJson.optInt("uid", -1);
        List<PushMessage> pushMessages = new ArrayList<>();
        JSONArray messages = userMessageJson.optJSONArray("messages");
        if (messages != null) {
            for (int i = 0; i < messages.length(); i++) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                JSONObject messageJson = messages.optJSONObject(i);
                if (messageJson == null) continue;
                // The short keys map id to sendNumber, md to module and m to messageObject, and
                // any missing key gives an empty string.
                String sendNumber = messageJson.optString("id","");
                String module = messageJson.optString("md","");
                String messageObject = messageJson.optString("m","");
                pushMessages.add(new PushMessage(module, messageObject, sendNumber));
            }
        }
        return new UserMessage(uid,pushMessages);
    }

    @Override
    public String toString() {
        return "UserMessage{" +
                "fromType=" + fromType +
                ", uid=" + uid +
                ", messages=" + messages +
                '}';
    }
}
