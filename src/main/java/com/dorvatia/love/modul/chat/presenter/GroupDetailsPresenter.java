/*
 * Loads and edits one group's details for a GroupChatView through LiveApiRequests. fetchGroupInfo
 * starts a chain: the info callback stores groupInfo and requests the owner's status. The status
 * callback then sets joined and loads the first 14 members, so groupId and ownerId must be set
 * first. Edits are recorded as pending and applied to groupInfo only when the server returns code
 * 0. Quit and dismiss report their outcome through their own view methods.
 */
package com.dorvatia.love.modul.chat.presenter;

import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.chat.bean.GroupMemberPreview;
import com.dorvatia.love.modul.chat.view.GroupChatView;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.List;

public class GroupDetailsPresenter {
    /**
     * 组标签ID
     */
    private String groupId;

    /**
     * 群主ID
     */
    private String ownerId;

    /**
     * 是否入群
     */
    private boolean joined;

    /**
     * 群信息实体
     */
    private GroupInfoItemEntity groupInfo;

    /**
     * Set by sendEdit and cleared by either update callback. Only one pending edit is tracked, so
     * an overlapping second edit overwrites the stored values.
     */
    private boolean editPending;
    private String pendingIntroduction;
    private String pendingLocationCode;
    private String pendingLocation;

    /**
     * 群详情View
     */
    private GroupChatView view;

    public GroupDetailsPresenter(GroupChatView view) {
        this.view = view;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isJoined() {
        return this.joined;
    }

    /**
     * The argument only selects this request; later steps of the chain use the stored groupId and
     * ownerId.
     */
    public void fetchGroupInfo(String groupId) {
        LiveApiRequests.queryChatTagDetail(groupId, groupInfoCallback);
    }

    public void fetchMemberList(String groupId, int limit, int pageToken) {
        LiveApiRequests.queryChatTagPage(groupId, limit, pageToken, memberListCallback);
    }

    public void fetchMuteStatus(String groupId) {
        LiveApiRequests.queryMasterStatus(muteCallback, groupId);
    }

    /**
     * Uses the stored groupId and, unlike quitGroup, shows no loading state.
     */
    public void dismissGroup() {
        LiveApiRequests.queryChatTagStatus(this.groupId, this.dismissCallback);
    }

    public GroupInfoItemEntity getGroupInfo() {
        return groupInfo;
    }

    public void quitGroup() {
        view.showLoading();
        // Sends ownerId with relation code 4; the result arrives in quitCallback.
        LiveApiRequests.bindMasterRelation(this.quitCallback,
                this.ownerId, 4);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public boolean isOwner() {
        String selfId = String.valueOf(UserSession.getAccountId());
        // ownerId must be set first, and it is compared with the account ID as a decimal string.
        return ownerId.equals(selfId);
    }

    /**
     * Called directly, it sends without recording pending values, so a success redraws the
     * existing groupInfo unchanged.
     */
    public void updateGroupInfo(@Nullable String introduction,
                                @Nullable String locationCode,
                                @Nullable String location) {
        Log.d("GroupDetailsPresenter", "editGroupInfo() called with: announcement = ["
                + introduction + "], locationCode = [" + locationCode
                + "], location = [" + location + "]");
        view.showLoading();
        LiveApiRequests.updateChatTagProfile(this.groupId,
                introduction, locationCode, location, updateCallback);
    }

    public void updateIntroduction(String introduction) {
        // Without loaded info there are no current values to resend, so the edit is dropped with
        // an empty toast.
        if (groupInfo == null) {
            view.showToast("");
            return;
        }

        // The local copy changes only after the server accepts the update.
        sendEdit(introduction, groupInfo.getLocationCode(), groupInfo.getLocation());
    }

    /**
     * The server receives all three fields on each update, so callers copy the unchanged ones from
     * groupInfo.
     */
    private void sendEdit(String introduction, String locationCode, String location) {
        pendingIntroduction = introduction;
        pendingLocationCode = locationCode;
        pendingLocation = location;
        // The flag is set before the request so that the callback can find the stored values.
        editPending = true;
        updateGroupInfo(introduction, locationCode, location);
    }

    public void updateLocation(String locationCode, String location) {
        if (groupInfo == null) {
            view.showToast("");
            return;
        }

        sendEdit(groupInfo.getIntroduction(), locationCode, location);
    }

    private final ValidatedCallback<GroupInfoItemEntity> groupInfoCallback =
            new ValidatedCallback<GroupInfoItemEntity>() {
                @Override
                public void onSuccess(HttpResponse<BaseResponseEntity<GroupInfoItemEntity>> response) {
                    // An invalid response or null data changes nothing and stops the chain here.
                    if (isValid(response) && response.body.data != null) {
                        groupInfo = response.body.data;
                        view.showGroupInfo(response.body.data);
                        // The status is queried for the owner ID, not the group ID.
                        fetchMuteStatus(getOwnerId());
                    }
                }
            };

    private final ValidatedCallback<List<GroupMemberPreview>> memberListCallback =
            new ValidatedCallback<List<GroupMemberPreview>>() {
                @Override
                public void onSuccess(HttpResponse<BaseResponseEntity<List<GroupMemberPreview>>> response) {
                    if (isValid(response) && response.body.data != null) {
                        view.showMembers((List) response.body.data);
                    }
                }
            };

    private final SafeApiCallback<Integer> muteCallback = new SafeApiCallback<Integer>() {
        @Override
        public void handleData(Integer data) {
            // Only 1 counts as joined, and the same flag drives setMuted. Page 1 with 14 entries
            // is requested next.
            joined = (data == 1);
            view.setMuted(joined);
            fetchMemberList(getGroupId(), 14, 1);
        }

        @Override
        public void handleResponse(HttpResponse<BaseResponseEntity<Integer>> response) {
        }
    };

    // 退出群聊的回调
    private final ValidatedCallback<Integer> quitCallback = new ValidatedCallback<Integer>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<Integer>> response) {
            view.hideLoading();
            // Success sets joined and shows the fourth loading state. Any other response, valid or
            // not, goes to showFollowResult.
            if (isValid(response) && response.body.code == 0) {
                joined = true;
                view.showLoading4();
            } else {
                view.showFollowResult(response);
            }
        }

        @Override
        public void onFailure(HttpResponse<BaseResponseEntity<Integer>> response) {
            // Loading is hidden even for an invalid failure response, but only a valid one is
            // reported.
            super.onFailure(response);
            view.hideLoading();
            if (isValid(response)) {
                view.showFollowResult(response);
            }
        }
    };

    // 管理群信息的回调
    private final ValidatedCallback<Integer> updateCallback = new ValidatedCallback<Integer>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<Integer>> response) {
            view.hideLoading();
            // The flag is read and cleared before validation, so stored values apply to at most
            // one response.
            boolean applyEdit = editPending;
            editPending = false;
            if (isValid(response)) {
                if (response.body.code == 0) {
                    // Example: updateLocation("c", "L") stores c, L and the current introduction,
                    // and on code 0 all three overwrite groupInfo before it is redrawn.
                    if (applyEdit && groupInfo != null) {
                        groupInfo.setIntroduction(pendingIntroduction);
                        groupInfo.setLocationCode(pendingLocationCode);
                        groupInfo.setLocation(pendingLocation);
                    }
                    view.hideMenu();
                    view.showGroupInfo(groupInfo);
                } else {
                    // A nonzero code keeps groupInfo unchanged and shows the server message.
                    view.showToast(response.body.msg);
                }
            }
        }

        @Override
        public void onFailure(HttpResponse<BaseResponseEntity<Integer>> response) {
            super.onFailure(response);
            view.hideLoading();
            editPending = false;
            if (isValid(response)) {
                view.showToast(response.body.msg);
            }
        }
    };

    // 解散群聊的回调
    private final ValidatedCallback<Integer> dismissCallback = new ValidatedCallback<Integer>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<Integer>> response) {
            // Code 0 calls hideLoading3. Anything else, including an invalid response, goes to
            // showUnfollowResult.
            if (isValid(response) && response.body.code == 0) {
                view.hideLoading3();
            } else {
                view.showUnfollowResult(response);
            }
        }
    };
}
