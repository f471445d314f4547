/*
 * Fetches friend-application pages of 30 from the server and pushes them into an ApplyListView.
 * loadReceivedApplies and loadSentApplies differ only in the request they call; both treat page 1
 * as a first page, which replaces the list, and any other page as an append. After each successful
 * page the same list is passed to submitCantInfo, which sends it to deleteFriendApplies and
 * ignores the result. Errors go to showLoadError for page 1 and showLoadMoreError otherwise.
 */
package com.dorvatia.love.modul.friend.presenter;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.modul.friend.bean.ApplyFriendListEntity;
import com.dorvatia.love.modul.friend.bean.AppplyCantInfoEntity;
import com.dorvatia.love.modul.friend.view.ApplyListView;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.List;

public class ApplyPresenter {

    /**
     * Set once in the constructor and called from the network callbacks.
     */
    private ApplyListView view;

    public ApplyPresenter(ApplyListView view){
       this.view=view;
    }

    public void loadReceivedApplies(final int page){
        LiveApiRequests.queryFriendApplyList(page, 30, new SafeApiCallback<ApplyFriendListEntity>() {
            @Override
            public void handleData(ApplyFriendListEntity data) {
                // Page 1 is what the fragments request on a refresh, so it replaces rather than
                // appends.
                if (page == 1) {
                    view.showFirstPage(data.getList(),data.hasNextPage());
                } else {
                    view.showNextPage(data.getList(),data.hasNextPage());
                }
                submitCantInfo(data.getList());
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<ApplyFriendListEntity>> resp) {
                // Default error text, kept when reading resp.data.msg throws, for example when
                // resp or its data is null.
                String errMsg = "加载失败";
                try {
                    errMsg = resp.data.msg;
                } catch (Exception e) {
                    // keep the default message
                }
                if (page == 1) {
                    view.showLoadError(errMsg);
                } else {
                    view.showLoadMoreError();
                }
            }
        });
    }

    public void loadSentApplies(final int page){
        LiveApiRequests.queryFriendApplyRecords(page, 30, new SafeApiCallback<ApplyFriendListEntity>() {

            @Override
            public void handleData(ApplyFriendListEntity data) {
                if (page == 1) {
                    view.showFirstPage(data.getList(),data.hasNextPage());
                } else {
                    view.showNextPage(data.getList(),data.hasNextPage());
                }
                submitCantInfo(data.getList());
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<ApplyFriendListEntity>> resp) {
                // Same fallback as for received applies: kept when reading the message throws.
                String errMsg = "加载失败";
                try {
                    errMsg = resp.data.msg;
                } catch (Exception e) {
                    // keep the default message
                }
                if (page == 1) {
                    view.showLoadError(errMsg);
                } else {
                    view.showLoadMoreError();
                }
            }
        });
    }

    /**
     * Does nothing for a null or empty list; otherwise sends the whole list in one
     * deleteFriendApplies request whose success and failure handlers are both empty.
     */
    public void submitCantInfo(List<AppplyCantInfoEntity> list) {
        if (list != null && !list.isEmpty()) {
            LiveApiRequests.deleteFriendApplies(list, new SafeApiCallback<String>() {
                @Override
                public void handleData(String data) {
                }

                @Override
                public void handleResponse(HttpResponse<BaseResponseEntity<String>> resp) {

                }
            });
        }
    }
}
