/*
 * Callbacks that a conversation list screen implements. It receives the full list, a total unread
 * count, single-item show, top, removal and update events, and an error text, and it exposes its
 * current conversations back to the caller.
 */
package com.dorvatia.love.modul.mainframe.ui.message.listener;

import android.support.annotation.NonNull;

import com.dorvatia.love.modul.chat.conversation.bean.ConversationPreItem;

import java.util.List;

public interface ConversationListView {

    void showConversations(@NonNull List<ConversationPreItem> datas);

    void showUnreadCount(long unreadCount);

    void showConversation(ConversationPreItem data);

    void showError(String error);

    void onConversationTop(ConversationPreItem item);

    void onConversationRemoved(ConversationPreItem item);

    void onConversationUpdated(ConversationPreItem item);

    List<ConversationPreItem> getConversations();
}
