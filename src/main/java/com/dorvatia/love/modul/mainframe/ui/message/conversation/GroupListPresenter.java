/*
 * Loads two group lists in sequence for a GroupListView. loadGroupList requests the full group
 * list, and each of its outcomes then triggers loadGroupPage for page 1 with 6 entries. Each
 * request reports either its data or an error code and message to the view, using separate view
 * methods for the list and for the page.
 */
package com.dorvatia.love.modul.mainframe.ui.message.conversation;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.dorvatia.love.modul.mainframe.ui.message.listener.GroupListView;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.List;

public class GroupListPresenter {

    private final GroupListView view;

    public GroupListPresenter(GroupListView view) {
        this.view = view;
    }

    public void loadGroupList() {
        LiveApiRequests.queryGroupInfoList(new ResponseCallback<BaseResponseEntity<List<GroupInfoItemEntity>>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<List<GroupInfoItemEntity>>> response) {
                // A null response or body ends here, without calling the view and without
                // requesting the page.
                if (response == null || response.body == null) {
                    return;
                }
                view.showGroupList(response.body.data);
                // The page request starts only after the list has been handed to the view.
                loadGroupPage(1,6);
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<List<GroupInfoItemEntity>>> response) {
                // The page is still requested on failure, before the load error is shown, so the
                // view can get page data even when the list failed.
                loadGroupPage(1,6);
                // The defaults of 0 and an empty message are sent when no response body is
                // available.
                int errorCode = 0;
                String errorMsg = "";
                if (response != null && response.body != null) {
                    if (response.body != null) {
                        errorCode = response.body.code;
                    }
                    if (response.body != null) {
                        errorMsg = response.body.msg;
                    }
                }
                view.showLoadError(errorCode, errorMsg);
            }
        });
    }

    public void loadGroupPage(int page,int pageSize) {
        LiveApiRequests.queryGroupInfoPage(page,pageSize, new ResponseCallback<BaseResponseEntity<List<GroupInfoItemEntity>>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<List<GroupInfoItemEntity>>> response) {
                if (response == null || response.body == null) {
                    return;
                }

                // Body data is passed on without a null check.
                view.showAppliedGroups(response.body.data);
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<List<GroupInfoItemEntity>>> response) {
                int errorCode = 0;
                String errorMsg = "";
                if (response != null && response.body != null) {
                    if (response.body != null) {
                        errorCode = response.body.code;
                    }
                    if (response.body != null) {
                        errorMsg = response.body.msg;
                    }
                }
                view.showApplyError(errorCode, errorMsg);
            }
        });
    }
}
