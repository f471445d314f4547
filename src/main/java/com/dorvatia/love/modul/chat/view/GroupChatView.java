/*
 * View contract for a group chat screen. It covers group info, member previews, follow and
 * unfollow results, mute state, toasts, menu hiding and several loading indicators.
 */
package com.dorvatia.love.modul.chat.view;

import com.dorvatia.love.modul.chat.bean.GroupMemberPreview;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.List;

public interface GroupChatView {
    void showLoading4();

    void showGroupInfo(GroupInfoItemEntity groupInfo);

    /**
     * Receives the whole HTTP response, so the view reads the code and data itself.
     */
    void showFollowResult(HttpResponse<BaseResponseEntity<Integer>> response);

    void showMembers(List<GroupMemberPreview> list);

    void showToast(String msg);

    void setMuted(boolean isMuted);
    void hideLoading3();
    void showUnfollowResult(HttpResponse<BaseResponseEntity<Integer>> response);

    void hideMenu();
    void hideLoading();
    void showLoading();
}
