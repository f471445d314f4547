/*
 * Converts IMMessage objects into user rows for the public chat list. fromList maps each message
 * through fromBean in order. fromBean reads the sender fields from the message's BaseIMContent and
 * also sets the inherited viewType.
 */
package com.dorvatia.love.modul.liveroom.publichat.chatitem;

import android.support.annotation.Nullable;

import com.dorvatia.love.R;
import com.dorvatia.love.im.bean.BaseIMContent;
import com.dorvatia.love.im.bean.IMMessage;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublicChatUserItem extends BaseChatItem {

    public String nickName;

    public String signature;

    public String avatarUrl;

    public int gender;

    public String location;

    /**
     * A null list logs an error and returns Collections.emptyList(), which cannot be modified.
     * Otherwise the result is a new ArrayList with one item per message, in input order.
     */
    public static List<BaseChatItem> fromList(@Nullable List<IMMessage> data) {
        if (data == null) {
            FxLogger.error("PublicChatUserChatItem", "from() called with " + data + ", can not be null.");
            return Collections.emptyList();
        }
        List<BaseChatItem> list = new ArrayList<>();
        // A null element throws NullPointerException inside fromBean, because it calls
        // user.getBaseContent() directly.
        for (IMMessage u : data) {
            BaseChatItem item = fromBean(u);
            list.add(item);
        }
        return list;
    }

    /**
     * location takes the content text, signature takes the sender name, and nickName takes the
     * sender user id.
     */
    public static PublicChatUserItem fromBean(IMMessage user) {
        PublicChatUserItem item = new PublicChatUserItem();
        BaseIMContent baseContent = user.getBaseContent();
        // When the base content is null, the returned item has every field at its default,
        // including viewType 0.
        if (baseContent != null) {
            item.location = baseContent.getContent();
            item.signature = baseContent.getSenderName();
            item.avatarUrl = baseContent.getSenderAvatar();
            item.gender = baseContent.getGender();
            item.nickName = user.getFromUserId();
            item.viewType = user.getMsgType();
        }
        return item;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_public_chat_user_chat_item;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[]{R.id.public_chat_user_chat_item_avatar};
    }
}
