/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private long unread;
    private TIMMessage lastMsg;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** The group name the group manager last fetched; "" for other conversations. */
    public String getGroupName() {
        if (type != TIMConversationType.Group) {
            return "";
        }
        TIMGroupDetailInfo info = TIMGroupManager.getInstance().queryGroupInfo(peer);
        return info == null ? "" : info.getGroupName();
    }

    public synchronized TIMMessage getLastMsg() {
        return lastMsg;
    }

    public synchronized long getUnreadMessageNum() {
        return unread;
    }

    /** Sends message to the peer: the C2C user or the group. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final IMClient client = IMClient.get();
        msg.conversation = this;
        msg.setSender(TIMManager.getInstance().getLoginUser());
        msg.setStatus(TIMMessageStatus.Sending);
        client.call(new IMClient.Call<TIMMessage>() {
            @Override
            public TIMMessage run() throws Exception {
                for (int i = 0; i < msg.getElementCount(); i++) {
                    msg.getElement(i).upload(client);
                }
                JSONObject r = client.post("/im/send", client.session()
                        .put("convType", type.name()).put("peer", peer).put("msg", msg.toJson()));
                msg.readReceipt(r);
                msg.setStatus(TIMMessageStatus.SendSucc);
                synchronized (TIMConversation.this) {
                    lastMsg = msg;
                }
                return msg;
            }

            @Override
            public void failed() {
                msg.setStatus(TIMMessageStatus.SendFail);
            }
        }, cb);
    }

    /** Up to count messages before last (the newest when last is null), newest first. */
    public void getMessage(final int count, final TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        final IMClient client = IMClient.get();
        client.call(new IMClient.Call<List<TIMMessage>>() {
            @Override
            public List<TIMMessage> run() throws Exception {
                JSONObject r = client.post("/im/history", client.session().put("convType", type.name())
                        .put("peer", peer).put("count", count).put("beforeSeq", last == null ? 0 : last.getSeq()));
                JSONArray a = r.getJSONArray("msgs");
                List<TIMMessage> list = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    TIMMessage m = TIMMessage.read(a.getJSONObject(i));
                    m.conversation = TIMConversation.this;
                    list.add(m);
                }
                return list;
            }
        }, cb);
    }

    /** Marks the conversation read up to msg (all of it when msg is null). */
    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        synchronized (this) {
            unread = 0;
        }
        final IMClient client = IMClient.get();
        client.call(new IMClient.Call<Object>() {
            @Override
            public Object run() throws Exception {
                return client.post("/im/read", client.session().put("convType", type.name()).put("peer", peer));
            }
        }, IMClient.wrap(cb));
    }

    synchronized void received(TIMMessage msg) {
        msg.conversation = this;
        lastMsg = msg;
        if (!msg.isSelf()) {
            unread++;
        }
    }

    synchronized void restore(TIMMessage last, long unreadCount) {
        if (last != null) {
            last.conversation = this;
        }
        lastMsg = last;
        unread = unreadCount;
    }

    @Override
    public String toString() {
        return "TIMConversation{" + type + ", " + peer + ", unread=" + unread + "}";
    }
}
