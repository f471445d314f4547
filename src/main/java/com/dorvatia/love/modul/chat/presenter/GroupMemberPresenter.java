/*
 * Loads a group's member list into a ChatListView and deletes selected members, at most 200 per
 * call, through LiveApiRequests. The list callback can drop owner entries, sorts by the members'
 * natural order, and reports a count that still includes a dropped owner. Delete results are shown
 * as toasts, and a successful delete asks the view to finish refreshing.
 */
package com.dorvatia.love.modul.chat.presenter;

import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.chat.bean.GroupMemberBean;
import com.dorvatia.love.modul.chat.view.ChatListView;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupMemberPresenter {
    /**
     * 组标签ID
     */
    private String groupId;
    /**
     * 会话成员管理页面
     */
    private final ChatListView view;
    /**
     * 是否排除自己
     */
    private Boolean excludeSelf = false;

    public GroupMemberPresenter(ChatListView view) {
        this.view = view;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setExcludeSelf(boolean excludeSelf) {
        this.excludeSelf = excludeSelf;
    }

    public void fetchMembers(String groupId, int limit, int pageToken) {
        LiveApiRequests.queryChatTagPage(groupId, limit, pageToken, memberListCallback);
    }

    public void deleteMembers(Map<String, GroupMemberBean> removed, String groupId) {
        // A null or empty selection and an empty group ID send nothing.
        if (removed == null || removed.size() < 1) {
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        // Keys keep the map's iteration order, so which IDs survive the cap depends on the map
        // type.
        List<String> toDelete = new ArrayList<>(removed.keySet());
        // 单次删除上限为200人
        while (toDelete.size() > 200) {
            // Example: 250 keys trigger 50 removals at index 200, leaving the first 200; the other
            // 50 are not sent by this call.
            toDelete.remove(200);
        }
        LiveApiRequests.deleteFriends(toDelete, groupId, deleteCallback);
    }

    private final ValidatedCallback<List<GroupMemberBean>> memberListCallback =
            new ValidatedCallback<List<GroupMemberBean>>() {
                @Override
                public void onSuccess(HttpResponse<BaseResponseEntity<List<GroupMemberBean>>> response) {
                    if (isValid(response) && response.body.data != null) {
                        List<GroupMemberBean> data = response.body.data;
                        int excludeCount = 0;
                        // Every owner entry is removed, but excludeCount stays at most 1.
                        if (excludeSelf) {
                            // 拿到之后要踢出群主本身
                            Iterator iterator = data.iterator();
                            GroupMemberBean ownerBean;
                            while (iterator.hasNext()) {
                                ownerBean = (GroupMemberBean) iterator.next();
                                if (ownerBean.isOwner()) {
                                    iterator.remove();
                                    excludeCount = 1;
                                }
                            }
                        }
                        // Sorting happens after removal and uses GroupMemberBean's natural
                        // ordering.
                        Collections.sort(data);
                        view.showList(data);
                        // Example: 10 members including the owner, with excludeSelf set, shows 9
                        // and reports 10.
                        view.showError(data.size() + excludeCount);
                    } else {
                        // An invalid response or null data shows the empty state, as does a failed
                        // request.
                        view.showEmpty();
                    }
                }

                @Override
                public void onFailure(HttpResponse<BaseResponseEntity<List<GroupMemberBean>>> response) {
                    super.onFailure(response);
                    // 加载失败的提示
                    view.showEmpty();
                }
            };

    private final ValidatedCallback<Void> deleteCallback = new ValidatedCallback<Void>() {
        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<Void>> response) {
            // Only code 0 counts as success, and only then is the view told to refresh.
            if (isValid(response) && response.body.code == 0) {
                ToastUtils.showShort(AppResources.getString(R.string.im_delete_memeber_succ));
                view.onRefreshDone();
            } else {
                ToastUtils.showShort(AppResources.getString(R.string.im_delete_memeber_error));
            }
        }

        @Override
        public void onFailure(HttpResponse<BaseResponseEntity<Void>> response) {
            super.onFailure(response);
            ToastUtils.showShort(AppResources.getString(R.string.im_delete_memeber_error));
        }
    };

    public String getGroupId() {
        return this.groupId;
    }
}
