/*
 * Callbacks through which a group-info load reports either the loaded group or a server error
 * message and code.
 */
package com.dorvatia.love.modul.chat.group;

import com.dorvatia.love.modul.chat.view.ChatMessageView;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;

public interface GroupInfoView extends ChatMessageView {
    void showGroupInfo(GroupInfoItemEntity entity);
    void showLoadError(String errMsg, int errCode);
}
