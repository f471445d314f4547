/*
 * Turns an EnterRoomMsg, or the signed-in user, into an entry notice row. fromMsg copies the
 * message's user fields. createSelf builds the local user's own entry from UserSession with a
 * fixed notice text.
 */
package com.dorvatia.love.modul.liveroom.publichat.chatitem;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.immessage.EnterRoomMsg;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.StringUtils;

public class EnterRoomChatItem extends BaseChatItem {
    public String avatarUrl;
    public String nickName;
    public String notice;
    public int gender;
    public long userId;
    public int firstLogin;
    public int enterPlatform;

    public static EnterRoomChatItem fromMsg(EnterRoomMsg msg) {
        EnterRoomChatItem item = new EnterRoomChatItem();
        // The notice goes through StringUtils.nullToEmpty; the other fields are copied as the
        // message returns them.
        item.notice = StringUtils.nullToEmpty(msg.getNotice());
        item.avatarUrl = msg.getUserLogo();
        item.nickName = msg.getNickName();
        item.userId = msg.getKugouId();
        item.gender = msg.getGender();
        item.firstLogin = msg.getFirstLogin();
        item.enterPlatform = msg.getEnterRoomPlatform();
        return item;
    }

    /**
     * Sets firstLogin to 0 and enterPlatform to 1 instead of reading them from a message.
     */
    public static EnterRoomChatItem createSelf() {
        EnterRoomChatItem item = new EnterRoomChatItem();
        item.notice = "进来了";
        UserInfo info = UserSession.getCurrentUser();
        // With no current user, only notice is set; avatarUrl and nickName stay null and the
        // numeric fields stay 0.
        if (info != null) {
            item.avatarUrl = info.getUserLogo();
            item.nickName = info.getNickName();
            item.userId = info.getKugouId();
            item.gender = info.getSex();
            item.firstLogin = 0;
            item.enterPlatform = 1;
        }
        return item;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cp_chat_enter_room_item;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[]{R.id.chat_enter_room_icon};
    }
}
