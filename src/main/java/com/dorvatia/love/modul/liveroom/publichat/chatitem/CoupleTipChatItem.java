/*
 * Holds the text for a tip row shown when both guests pick each other, drawn with the
 * cp_chat_msg_item layout. Only text takes part in equality and hashing.
 */
package com.dorvatia.love.modul.liveroom.publichat.chatitem;

import com.dorvatia.love.R;

import java.util.Objects;

public class CoupleTipChatItem extends BaseChatItem {

    public String text = "男嘉宾和女嘉宾互相心动";

    public String tipText = "男嘉宾和女嘉宾互相心动";

    public String maleName = "男嘉宾";

    public String femaleName = "女嘉宾";

    public String separator = "~";

    /**
     * Keeps the preset default strings for every field.
     */
    public CoupleTipChatItem() {
    }

    /**
     * The female name comes before the male name in the parameter list. separator is not a
     * parameter and keeps its default.
     */
    public CoupleTipChatItem(String text, String femaleName,
                             String maleName, String tipText) {
        this.femaleName = femaleName;
        this.maleName = maleName;
        this.text = text;
        this.tipText = tipText;
    }

    @Override
    public int[] clickableViewIds() {
        // Returns one id, 0, not a resource id from R.id.
        return new int[]{0};
    }

    @Override
    public int getLayoutId() {
        return R.layout.cp_chat_msg_item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof CoupleTipChatItem))
            return false;

        CoupleTipChatItem other = (CoupleTipChatItem) o;
        return Objects.equals(text, other.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text);
    }
}
