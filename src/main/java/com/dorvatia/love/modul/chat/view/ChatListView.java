/*
 * Callbacks for showing a group member list: empty, error, data and refresh completion.
 */
package com.dorvatia.love.modul.chat.view;

import com.dorvatia.love.modul.chat.bean.GroupMemberBean;

import java.util.List;

public interface ChatListView {

    void showEmpty();

    void showError(int errorCode);

    void showList(List<GroupMemberBean> beans);

    void onRefreshDone();
}
