/*
 * A time separator row in the chat list. It shows timeText, which starts empty, in its own layout
 * and has no clickable views. It can only be built from a message.
 */
package com.dorvatia.love.modul.chat.bean;

import com.dorvatia.love.R;
import com.dorvatia.love.im.bean.IMMessage;

public class TimeSeparatorItem extends BaseChatItem {

    public String timeText = "";

    public TimeSeparatorItem(IMMessage msg) {
        super(msg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_time_seperetor_item;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[]{};
    }
}
