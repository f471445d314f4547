/*
 * A system tip row in the chat list. It carries the same message data as BaseChatItem but uses its
 * own layout and has no clickable views. tipType is a plain int that the caller sets.
 */
package com.dorvatia.love.modul.chat.bean;

import com.dorvatia.love.R;
import com.dorvatia.love.im.bean.IMMessage;

public class SysTipsItem extends BaseChatItem {
    public SysTipsItem() {
    }

    public SysTipsItem(IMMessage msg) {
        super(msg);
    }

    private int tipType;

    public void setTipType(int tipType) {
        this.tipType = tipType;
    }

    public int getTipType() {
        return tipType;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_sys_tips_chat_item;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[]{};
    }
}
