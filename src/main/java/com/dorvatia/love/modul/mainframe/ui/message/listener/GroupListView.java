/*
 * Callbacks for a group list screen: one pair receives the group list or its load error, the other
 * the paged group list or its error.
 */
package com.dorvatia.love.modul.mainframe.ui.message.listener;

import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;

import java.util.List;

public interface GroupListView {
    void showGroupList(List<GroupInfoItemEntity> list);

    void showLoadError(int code, String msg);

    void showAppliedGroups(List<GroupInfoItemEntity> list);

    void showApplyError(int code, String msg);
}
