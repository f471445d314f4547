/*
 * Builds a chat row from a StartOrStopSingMsg. It carries the message text and sender details,
 * with a display name prefixed by the guest's gender label. It reuses the enter-group layout and
 * clickable ids.
 */
package com.dorvatia.love.modul.liveroom.publichat.chatitem;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.immessage.StartOrStopSingMsg;

public class SingStatusChatItem extends BaseChatItem {

    public String msg;

    public String displayName;

    public String avatarUrl;

    public long userId;

    public int gender;

    public String sourceTag;

    public static SingStatusChatItem fromMsg(StartOrStopSingMsg msg, String sourceTag) {
        SingStatusChatItem item = new SingStatusChatItem();

        // Gender 1 gives the male-guest prefix and 2 the female-guest prefix. Any other gender
        // leaves displayName as an empty string. A null nickname is concatenated as the text
        // "null".
        String name = "";
        if (msg.gender == 1) {
            name = "男嘉宾·" + msg.nickname;
        } else if (msg.gender == 2) {
            name = "女嘉宾·" + msg.nickname;
        }

        item.msg = msg.msg;
        item.displayName = name;
        item.avatarUrl = msg.userLogo;
        item.userId = msg.kugouId;
        item.gender = msg.gender;

        // sourceTag is stored exactly as the caller passes it.
        item.sourceTag = sourceTag;

        return item;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_enter_ground_chat_item;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[]{R.id.public_chat_user_chat_item_avatar, R.id.cp_enter_ground_item_layout, R.id.public_chat_user_chat_item_message};
    }
}
