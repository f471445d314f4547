/*
 * Wraps an IMConversation as a recycler LayoutItem. Conversation type 65536 uses the c2c preview
 * layout and every other type uses the sample layout. The item root view is its only clickable
 * view.
 */
package com.dorvatia.love.modul.chat.conversation.bean;

import com.dorvatia.love.R;
import com.dorvatia.love.im.bean.IMConversation;
import com.zaltatro.common.ui.recycler.LayoutItem;

public class ConversationPreItem extends IMConversation implements LayoutItem {
    public ConversationPreItem() {
    }

    public ConversationPreItem(IMConversation other) {
        super(other);
    }

    @Override
    public int getLayoutId() {
        if (getType() == 65536) {
            return R.layout.view_c2c_conversation_pre_item;
        }
        return R.layout.view_sample_conversation_pre_item;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[]{R.id.inner_friend_item_root_view};
    }
}
