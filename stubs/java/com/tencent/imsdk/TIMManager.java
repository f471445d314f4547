/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Log-in, the conversations of the logged-in user and the delivery of new messages. While a user
 * is logged in, a background thread asks the server for the messages sent to him and hands them
 * to the message listeners on the main thread; a log-in of the same user elsewhere ends this one
 * (onForceOffline).
 */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private static final long POLL_MILLIS = 300;

    private final IMClient client = IMClient.get();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private TIMUserConfig userConfig = new TIMUserConfig();
    private TIMSdkConfig sdkConfig;
    private Thread poller;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /**
     * This stub ignores context, only keeps config and always returns true, while the real SDK
     * sets itself up here and can answer false when that fails.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        sdkConfig = config;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config == null ? new TIMUserConfig() : config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    /** The logged-in user, "" when none. */
    public String getLoginUser() {
        return client.user;
    }

    public void login(final String identifier, final String userSig, TIMCallBack cb) {
        client.call(new IMClient.Call<Object>() {
            @Override
            public Object run() throws Exception {
                JSONObject r = client.post("/im/login", new JSONObject().put("user", identifier)
                        .put("sig", userSig == null ? "" : userSig));
                synchronized (conversations) {
                    conversations.clear();
                    JSONArray a = r.optJSONArray("conversations");
                    for (int i = 0; a != null && i < a.length(); i++) {
                        JSONObject c = a.getJSONObject(i);
                        JSONObject last = c.optJSONObject("lastMsg");
                        conversation(TIMConversationType.valueOf(c.getString("convType")), c.getString("peer"))
                                .restore(last == null ? null : TIMMessage.read(last), c.optLong("unread"));
                    }
                }
                client.sessionId = r.getString("session");
                client.user = identifier;
                startPolling(r.getString("session"));
                return null;
            }
        }, IMClient.wrap(cb));
    }

    public void logout(TIMCallBack cb) {
        final String session = client.sessionId;
        final String user = client.user;
        stopPolling();
        client.call(new IMClient.Call<Object>() {
            @Override
            public Object run() throws Exception {
                return client.post("/im/logout", new JSONObject().put("user", user).put("session", session));
            }
        }, IMClient.wrap(cb));
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (conversations) {
            return conversation(type, peer);
        }
    }

    public List<TIMConversation> getConversationList() {
        synchronized (conversations) {
            return new ArrayList<>(conversations.values());
        }
    }

    /** Drops the conversation from this user's list, on this device and on the server. */
    public boolean deleteConversation(final TIMConversationType type, final String peer) {
        synchronized (conversations) {
            if (conversations.remove(type + "/" + peer) == null) {
                return false;
            }
        }
        client.call(new IMClient.Call<Object>() {
            @Override
            public Object run() throws Exception {
                return client.post("/im/conv/delete", client.session().put("convType", type.name()).put("peer", peer));
            }
        }, null);
        return true;
    }

    /**
     * This stub keeps no local message store, so it only does what deleteConversation does, while
     * the real SDK also removes the conversation's messages kept on the device.
     */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return deleteConversation(type, peer);
    }

    public void doForeground(TIMCallBack cb) {
        report(false, 0, cb);
    }

    public void doBackground(TIMBackgroundParam param, TIMCallBack cb) {
        report(true, param == null ? 0 : param.getC2cUnread(), cb);
    }

    /** Tells the server whether the app is in the background, and the badge count for offline push. */
    private void report(final boolean background, final int unread, TIMCallBack cb) {
        client.call(new IMClient.Call<Object>() {
            @Override
            public Object run() throws Exception {
                return client.post("/im/state", client.session().put("background", background).put("unread", unread));
            }
        }, IMClient.wrap(cb));
    }

    private TIMConversation conversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation c = conversations.get(key);
        if (c == null) {
            c = new TIMConversation(type, peer);
            conversations.put(key, c);
        }
        return c;
    }

    private synchronized void startPolling(final String session) {
        if (poller != null) {
            poller.interrupt();
        }
        poller = new Thread(() -> poll(session), "imsdk-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private synchronized void stopPolling() {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
        client.user = "";
        client.sessionId = "";
    }

    /** Ends the log-in of this session if it is still the current one; true when it was. */
    private synchronized boolean endLogin(String session) {
        if (!session.equals(client.sessionId)) {
            return false;
        }
        stopPolling();
        return true;
    }

    private void poll(final String session) {
        Boolean connected = null;
        while (!Thread.currentThread().isInterrupted() && session.equals(client.sessionId)) {
            try {
                JSONObject r = client.post("/im/poll", new JSONObject().put("user", client.user).put("session", session));
                if (connected == null || !connected) {
                    connected = true;
                    client.onMain(() -> {
                        if (userConfig.connectionListener != null) userConfig.connectionListener.onConnected();
                    });
                }
                if (r.optBoolean("kicked")) {
                    if (endLogin(session)) {
                        client.onMain(() -> {
                            if (userConfig.userStatusListener != null) userConfig.userStatusListener.onForceOffline();
                        });
                    }
                    return;
                }
                deliver(r.optJSONArray("msgs"));
            } catch (IMClient.ImException e) {
                if (e.code == IMClient.ERR_NOT_LOGGED_IN) {
                    // the server no longer knows this session: the log-in has to be done again
                    if (endLogin(session)) {
                        client.onMain(() -> {
                            if (userConfig.userStatusListener != null) userConfig.userStatusListener.onUserSigExpired();
                        });
                    }
                    return;
                }
                if (connected == null || connected) {
                    connected = false;
                    final int code = e.code;
                    final String desc = String.valueOf(e.getMessage());
                    client.onMain(() -> {
                        if (userConfig.connectionListener != null) userConfig.connectionListener.onDisconnected(code, desc);
                    });
                }
            } catch (Exception e) {
                if (connected == null || connected) {
                    connected = false;
                    final String desc = String.valueOf(e.getMessage());
                    client.onMain(() -> {
                        if (userConfig.connectionListener != null) {
                            userConfig.connectionListener.onDisconnected(IMClient.ERR_NETWORK, desc);
                        }
                    });
                }
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void deliver(JSONArray a) throws Exception {
        if (a == null || a.length() == 0) {
            return;
        }
        final List<TIMMessage> msgs = new ArrayList<>();
        final List<TIMConversation> changed = new ArrayList<>();
        synchronized (conversations) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                TIMMessage m = TIMMessage.read(o);
                TIMConversation c = conversation(TIMConversationType.valueOf(o.getString("convType")), o.getString("peer"));
                c.received(m);
                msgs.add(m);
                if (!changed.contains(c)) changed.add(c);
            }
        }
        // As the SDK does: a one-to-one conversation's peer whose profile is not held yet has it
        // fetched before the conversation update is handed on.
        List<String> unknown = new ArrayList<>();
        for (TIMConversation c : changed) {
            if (c.getType() == TIMConversationType.C2C && TIMFriendshipManager.getInstance().queryUserProfile(c.getPeer()) == null) {
                unknown.add(c.getPeer());
            }
        }
        try {
            if (!unknown.isEmpty()) TIMFriendshipManager.getInstance().fetch(unknown);
        } catch (Exception e) {
            // the messages are handed on all the same; the profile comes with a later fetch
        }
        client.onMain(() -> {
            if (userConfig.refreshListener != null) userConfig.refreshListener.onRefreshConversation(changed);
            for (TIMMessageListener l : messageListeners) {
                if (l.onNewMessages(msgs)) break;
            }
        });
    }
}
