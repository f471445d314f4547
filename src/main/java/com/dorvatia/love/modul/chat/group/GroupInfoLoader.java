/*
 * Loads one chat group's details for a GroupInfoView. setGroupId must be called before
 * fetchGroupInfo, which sends the request with the stored id and hands the reply to a shared
 * callback. A valid reply with data and code 0 is cached and shown. Other codes go to
 * showLoadError, and invalid or data-less replies are dropped silently. getMasterId and
 * getGroupInfo read the cached entity, which stays null until a first success.
 */
package com.dorvatia.love.modul.chat.group;

import android.support.annotation.Nullable;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.chat.presenter.BaseChatPresenter;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

public class GroupInfoLoader extends BaseChatPresenter<GroupInfoView> {
    @Nullable
    private GroupInfoItemEntity groupInfo;
    private String groupId;

    public GroupInfoLoader(GroupInfoView view) {
        super(view);
    }

    private final ValidatedCallback<GroupInfoItemEntity> listener = new ValidatedCallback<GroupInfoItemEntity>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<GroupInfoItemEntity>> responseEntityHttpResponse2) {
            if (!isValid(responseEntityHttpResponse2) || responseEntityHttpResponse2.body.data == null) {
                return;
            }
            if (responseEntityHttpResponse2.body.code == 0) {
                groupInfo = responseEntityHttpResponse2.body.data;
                view.showGroupInfo(responseEntityHttpResponse2.body.data);
            } else {
                view.showLoadError(responseEntityHttpResponse2.body.msg, responseEntityHttpResponse2.body.code);
            }
        }
    };

    public void fetchGroupInfo() {
        LiveApiRequests.queryChatTagDetail(groupId, listener);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMasterId() {
        // Falls back to an empty string, not null, until a successful load has cached the group.
        return groupInfo != null ? groupInfo.getMasterId() : "";
    }

    @Nullable
    public GroupInfoItemEntity getGroupInfo() {
        return groupInfo;
    }
}
