/*
 * View contract for a message list: replace or append items, toggle loading and report a changed
 * range.
 */
package com.dorvatia.love.modul.chat.view;

import com.dorvatia.love.modul.chat.bean.BaseChatItem;

import java.util.List;

public interface ChatMessageView {

    void showMessages(List<BaseChatItem> items);

    void appendMessages(List<BaseChatItem> items);

    void hideLoading();

    void showLoading();

    void onRangeChanged(int fromIndex, int size);
}
