/*
 * Uses the same paging scheme as the match records, fetching 30 user date records per request. A
 * refresh resets to page 1, and appends run only while hasMore is set. A separate recommendation
 * lookup does not touch the paging state, and each of its callbacks ends in exactly one of
 * showRecommend or showNoRecommend.
 */
package com.dorvatia.love.modul.blindDateRecord.b;

import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiCallback;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.blindDateRecord.c.UserDateRecordView;
import com.dorvatia.love.modul.blindDateRecord.entity.UserDateRecordEntity;
import com.dorvatia.love.modul.user.entity.RecommendInfoEntity;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.List;

public class UserDateRecordPresenter {

    private UserDateRecordView view;

    private int page = 1;

    private boolean hasMore;

    public UserDateRecordPresenter(UserDateRecordView view){
        this.view = view;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void loadRecords(boolean isRefresh){
        if (isRefresh){
            // Only reset here; any later page number comes from setPage.
            page = 1;
        } else {
            if (!hasMore){
                return;
            }
        }

        LiveApiRequests.queryUserDateRecords(page, 30, new ApiCallback<List<UserDateRecordEntity>>() {

            @Override
            public void handleData(List<UserDateRecordEntity> data) {
                if (page == 1){
                    view.setRecords(data);
                } else {
                    view.appendRecords(data);
                }

                // A full batch of 30 keeps paging on; for example, 29 records or null stops it.
                hasMore = data != null && data.size() == 30;

                view.setRefreshTime(System.currentTimeMillis());
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<List<UserDateRecordEntity>>> response) {
                // The code is -1 in every case; a null response or body throws inside the try and
                // drops to the fixed message instead of the server's msg.
                try {
                    view.showLoadResult(false, -1, response.body.msg);
                } catch (Exception e){
                    view.showLoadResult(false, -1, "加载失败");
                }
            }
        });
    }

    public void loadRecommend(){
        LiveApiRequests.queryRecommendInfo(new ResponseCallbacks.ObjectCallback<RecommendInfoEntity>() {

            @Override
            public void onEntity(RecommendInfoEntity entity) {
                // A null entity or an ownerRoomId of zero or below counts as no recommendation.
                if (entity == null || entity.ownerRoomId <= 0){
                    view.showNoRecommend();
                } else {
                    view.showRecommend(entity);
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                // Failures and network errors are shown the same way as an empty result.
                view.showNoRecommend();
            }

            @Override
            public void onNetworkError() {
                view.showNoRecommend();
            }
        });
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
