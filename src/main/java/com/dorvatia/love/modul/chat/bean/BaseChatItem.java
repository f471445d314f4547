/*
 * A chat message wrapped as a list item, carrying the IMMessage data plus display text, shown in
 * the normal chat row with the avatar and send-error views clickable. Subclasses override the
 * layout and click targets.
 */
package com.dorvatia.love.modul.chat.bean;

import com.dorvatia.love.R;
import com.dorvatia.love.im.bean.IMMessage;
import com.zaltatro.common.ui.recycler.LayoutItem;

public class BaseChatItem extends IMMessage implements LayoutItem {
    public BaseChatItem() {
    }

    public BaseChatItem(IMMessage msg) {
        super(msg);
    }

    public String contentText;
    public String contentExtra;

    @Override
    public int getLayoutId() {
        return R.layout.view_chat_item_normal;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[]{R.id.chat_item_avatar, R.id.img_send_error};
    }
}
