/*
 * Generic view contract for a list of FriendInfoEntity subtypes: loading indicators, toasts,
 * errors, replacing or appending the list, and toggling load-more.
 */
package com.dorvatia.love.modul.friend.view;

import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendInfoEntity;

import java.util.List;

public interface MessageListView<T extends FriendInfoEntity> {
    void showLoading3();

    void hideLoading2();

    void showToast(String message, int duration);

    void showError(String message);

    void showList(List<T> data);

    void appendList(List<T> data);

    void setLoadMoreEnabled(boolean flag);
}
