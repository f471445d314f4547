/*
 * Compares two conversation-preview lists for DiffUtil. The item references are copied into new
 * lists, so later changes to the caller's lists do not affect the diff. Null or empty input
 * becomes an empty list. Items match when their layout ids are equal. Their contents count as
 * unchanged only when equals, the unread count and the last message all match.
 */
package com.dorvatia.love.modul.mainframe.ui.message;

import android.support.v7.util.DiffUtil;

import com.dorvatia.love.modul.chat.conversation.bean.ConversationPreItem;

import java.util.ArrayList;
import java.util.List;

/**
 *  会话列表diff回调类
 */


public class ConversationDiffCallback extends DiffUtil.Callback {

    private List<ConversationPreItem> newList = new ArrayList<>();
    private List<ConversationPreItem> oldList = new ArrayList<>();

    /**
     * Creates a callback for the given lists.
     *
     * @param newList    The new object list.
     * @param oldList The old object list.
     */
    public ConversationDiffCallback(List<ConversationPreItem> newList,
                                    List<ConversationPreItem> oldList) {
        if (newList != null && !newList.isEmpty()) {
            this.newList.addAll(newList);
        }
        if (oldList != null && !oldList.isEmpty()) {
            this.oldList.addAll(oldList);
        }
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldList == null || oldItemPosition >= oldList.size()) {
            return false;
        }
        if (newList == null || newItemPosition >= newList.size()) {
            return false;
        }

        // Only the layout id is compared, so any two items with the same row layout are matched
        // and their differences are left to areContentsTheSame.
        return oldList.get(oldItemPosition).getLayoutId() == newList.get(newItemPosition).getLayoutId();
    }

    /**
     * 所有会话项属性，是否都相同，是则不需要刷新item
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldList == null || oldItemPosition >= oldList.size()) return false;

        if (newList == null || newItemPosition >= newList.size()) return false;

        ConversationPreItem oldConPreItem = oldList.get(oldItemPosition);
        ConversationPreItem newConPreItem = newList.get(newItemPosition);

        boolean unReadEquals = oldConPreItem.getUnreadCount() == newConPreItem.getUnreadCount();
        // False whenever the old item has no last message, so such a row is always rebound. A null
        // new last message against a non-null old one also gives false under the equals contract.
        boolean luidEquals = (oldConPreItem.getLastMessage() != null) && oldConPreItem.getLastMessage().equals(newConPreItem.getLastMessage());
        // All three must hold; for example, two equal items whose unread count goes from 2 to 3
        // are reported as changed.
        return oldConPreItem.equals(newConPreItem) && unReadEquals && luidEquals;
    }

}
