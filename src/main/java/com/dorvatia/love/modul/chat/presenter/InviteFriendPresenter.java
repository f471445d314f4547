/*
 * Requests a friend list for the stored roomId into a MessageListView and sends group invitations,
 * both through LiveApiRequests. fetchFriendList records whether the response appends to the list
 * or replaces it before requesting, and the callback reads that flag when the response arrives.
 * Overlapping requests therefore all use the latest call's mode. sendInvite uses the userId set
 * beforehand.
 */
package com.dorvatia.love.modul.chat.presenter;

import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.chat.bean.InviteFriendGroupItem;
import com.dorvatia.love.modul.friend.view.MessageListView;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.List;

public class InviteFriendPresenter {
    /**
     * 好友列表视图
     */
    @Nullable
    private MessageListView<InviteFriendGroupItem> friendSelectView;
    /**
     * “房间”ID
     */
    private String roomId;


    public InviteFriendPresenter(@Nullable MessageListView view) {
        this.friendSelectView = view;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 邀请好友
     *
     * @param confirmIds 确认邀请的好友ID列表
     */
    public void sendInvite(String confirmIds) {
        // confirmIds is passed as one string, and userId must be set through setUserId first or
        // null is sent.
        LiveApiRequests.updateGroupBinding("", this.userId, confirmIds, inviteCallback);
    }

    private String userId;
    /**
     * Written by fetchFriendList and read by friendListCallback when the response arrives.
     */
    private boolean appending;

    public void fetchFriendList(String keyword) {
        // Requests at most 30 entries matching roomId and keyword. Any keyword but "1" asks for the
        // entries after that friend, which are appended to the list.
        appending = !"1".equals(keyword);
        LiveApiRequests.queryChatList(friendListCallback, this.roomId, keyword, 30);
    }

    private final ValidatedCallback<List<InviteFriendGroupItem>> friendListCallback =
            new ValidatedCallback<List<InviteFriendGroupItem>>() {
                @Override
                public void onSuccess(HttpResponse
                            <BaseResponseEntity<List<InviteFriendGroupItem>>> response) {
                    // Valid responses reach the view even when their data is null; invalid ones
                    // are ignored.
                    if (isValid(response)) {
                        if (appending) {
                            friendSelectView.appendList((List) response.body.data);
                        } else {
                            friendSelectView.showList((List) response.body.data);
                        }
                    }
                }
            };

    private final ValidatedCallback<Integer> inviteCallback = new ValidatedCallback<Integer>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<Integer>> response) {
            Log.d("InviteFriendJoinGroup",
                    "onSuccess() called with: " + "response = [" + response + "]");
            // Code 0 hides the second loading state; other codes show the server message.
            if (isValid(response)) {
                if (response.body.code == 0) {
                    friendSelectView.hideLoading2();
                } else {
                    friendSelectView.showError(response.body.msg);
                }
            }
        }
    };
}
