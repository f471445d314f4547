/*
 * Base type for the chat-list items; viewType defaults to 0 unless a subclass sets it.
 */
package com.dorvatia.love.modul.liveroom.publichat.chatitem;

import com.zaltatro.common.ui.recycler.LayoutItem;

public abstract class BaseChatItem implements LayoutItem {

    public int viewType;
}
