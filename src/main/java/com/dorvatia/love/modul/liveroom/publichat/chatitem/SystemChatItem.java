/*
 * Wraps one line of system text for the cp_chat_system_msg layout. Equality and hashing use that
 * text alone.
 */
package com.dorvatia.love.modul.liveroom.publichat.chatitem;

import com.dorvatia.love.R;

import java.util.Objects;

public class SystemChatItem extends BaseChatItem {

    public String text;

    public static SystemChatItem fromText(String text) {
        SystemChatItem item = new SystemChatItem();
        item.text = text;
        return item;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[]{0};
    }

    @Override
    public int getLayoutId() {
        return R.layout.cp_chat_system_msg;
    }

    /**
     * Items with the same text are equal, and two items whose text is null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof SystemChatItem))
            return false;

        SystemChatItem other = (SystemChatItem) o;
        return Objects.equals(text, other.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text);
    }
}
