/*
 * Keeps three kinds of listener and forwards incoming data to them. Per-command dispatchers sit in
 * a SparseArray of lists keyed by command number, per-conversation listeners sit in an
 * insertion-ordered map keyed by conversation id, and a single catch-all conversation listener is
 * left for subclasses. Registration methods fill these structures, and the two dispatch methods
 * look up the matching entry and pass the list through unchanged. None of the collections is
 * synchronised.
 */
package com.dorvatia.love.im.dispatcher;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.dorvatia.love.im.bean.IMCommand;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.CommandDispatcher;
import com.dorvatia.love.im.callback.MessageListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class AbsIMMessageDispatcher {
    /**
     * Single unkeyed listener, used only by ImMessageDispatcherImpl.dispatchConversationMessage.
     */
    protected MessageListener conversationListener;
    /**
     * LinkedHashMap keeps registration order, so subclasses iterating it notify conversations in
     * the order they were first added. Re-adding an existing id replaces its listener but keeps
     * its position.
     */
    protected final LinkedHashMap<String, MessageListener> conversationListeners = new LinkedHashMap<>();
    protected final SparseArray<List<CommandDispatcher>> messageListeners = new SparseArray<>();

    public void addMessageListener(int msgType, @NonNull CommandDispatcher messageListener) {
        if (messageListener == null) {
            Log.i(getDispatcherName(), "addMessageListener() called , listener can not be null.");
            return;
        }

        // 已经存在
        if (messageListeners.indexOfKey(msgType) >= 0) {
            // 重复listener
            if (!messageListeners.get(msgType).contains(messageListener)) {
                messageListeners.get(msgType).add(messageListener);
            }
        } else {
            // The first dispatcher for a command creates that command's list.
            List<CommandDispatcher> listeners = new ArrayList<>();
            listeners.add(messageListener);
            messageListeners.put(msgType, listeners);
        }
    }

    public void removeMessageListener(int msgType, @NonNull CommandDispatcher messageListener) {
        if (messageListener == null) {
            Log.i(getDispatcherName(), "addMessageListener() called , listener can not be null.");
            return;
        }
        if (messageListeners.indexOfKey(msgType) >= 0) {
            // Removing the last dispatcher leaves an empty list under the key. Later dispatches
            // find it and call no one.
            messageListeners.get(msgType).remove(messageListener);
        }
    }

    public void addConversationListener(@NonNull String conversationId, @NonNull MessageListener messageListener) {
        if (messageListener == null) {
            Log.i(getDispatcherName(), "addMessageListener() called , listener can not be null.");
            return;
        }
        // One listener per conversation id; a second call for the same id replaces the first.
        conversationListeners.put(conversationId, messageListener);
    }

    public void setConversationListener(@NonNull MessageListener messageListener) {
        if (messageListener == null) {
            Log.i(getDispatcherName(), "addMessageListener() called , listener can not be null.");
            return;
        }
        conversationListener = messageListener;
    }

    public void clearConversationListener() {
        conversationListener = null;
    }

    public void removeConversationListener(@NonNull String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            Log.i(getDispatcherName(), "addMessageListener() called , conversationId can not be null.");
            return;
        }
        // Removing an id that was never registered does nothing.
        conversationListeners.remove(conversationId);
    }

    public void dispatchConversationMessages(String conversationId, @NonNull List<IMMessage> messages) {
        // Messages for a conversation with no listener are dropped without logging.
        if (conversationListeners.get(conversationId) != null) {
            conversationListeners.get(conversationId).onMessages(messages);
        }
    }

    public void dispatchMessages(int cmd, @NonNull List<IMCommand<?>> messages) {
        // Null or empty batches return before any lookup.
        if (messages == null || messages.size() <= 0) {
            return;
        }
        // SparseArray.get returns null for a command nobody registered, which ends the call here.
        List<CommandDispatcher> commandDispatchers = messageListeners.get(cmd);
        if (commandDispatchers == null) {
            return;
        }
        for (CommandDispatcher commandDispatcher : commandDispatchers) {
            if (commandDispatcher != null) {
                commandDispatcher.onMessages(messages);
            }
        }
    }

    /**
     * Subclasses override this to change the log tag used by every Log call in this class.
     */
    public String getDispatcherName() {
        return "AbsIMMessageDispatcher";
    }
}
