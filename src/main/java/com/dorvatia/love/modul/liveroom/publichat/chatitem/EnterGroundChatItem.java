/*
 * Builds a chat row from a UserEnterGroundMsg, for a user who joined the host's matchmaking group.
 * fromMsg copies the message fields and fills content and chatRole from the room's current anchor
 * gender. The layout and clickable ids are the same as SingStatusChatItem's.
 */
package com.dorvatia.love.modul.liveroom.publichat.chatitem;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.UserEnterGroundMsg;

public class EnterGroundChatItem extends BaseChatItem {

    public String content;

    public int chatRole;

    public long userId;

    public String avatarUrl;

    public int sex;

    public String nickName;

    public String groupName;

    public String groupManager;

    public int memberSize;

    /**
     * content and chatRole come from RoomState at call time, not from the message. The message's
     * sex becomes the item's sex, and kugouId becomes userId.
     */
    public static EnterGroundChatItem fromMsg(UserEnterGroundMsg msg) {
        EnterGroundChatItem item = new EnterGroundChatItem();
        // An anchor gender of 1 picks the first title word; any other value, including 0, picks
        // the second.
        item.content = "加入了" + (RoomState.getAnchorGender() == 1 ? "月老" : "红娘") + msg.groupManager + " 的相亲群";
        item.groupName = msg.groupName;
        item.chatRole = RoomState.getAnchorGender();
        item.groupManager = msg.groupManager;
        item.nickName = msg.nickName;
        item.avatarUrl = msg.userLogo;
        item.memberSize = msg.memberSize;
        item.sex = msg.sex;
        item.userId = msg.kugouId;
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
