/*
 * Pages through match date records for a MatchDateRecordView, 30 per request. A refresh restarts
 * at page 1 and replaces the list, while a later load appends and runs only if the previous batch
 * was full. The page number and the hasMore flag are shared between calls and the asynchronous
 * callback.
 */
package com.dorvatia.love.modul.blindDateRecord.b;

import com.dorvatia.love.core.network.api.ApiCallback;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.blindDateRecord.c.MatchDateRecordView;
import com.dorvatia.love.modul.blindDateRecord.entity.MatchDateRecordEntity;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.List;

public class MatchDateRecordPresenter {

    private MatchDateRecordView view;

    /**
     * Only reset in loadRecords and never advanced there, so moving to a later page goes through
     * setPage.
     */
    private int page = 1;

    /**
     * Starts false, so a non-refresh load does nothing until a load has returned data.
     */
    private boolean hasMore;

    public MatchDateRecordPresenter(MatchDateRecordView view){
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
            page = 1;
        } else {
            if (!hasMore){
                return;
            }
        }

        LiveApiRequests.queryMatchDateRecords(page, 30, new ApiCallback<List<MatchDateRecordEntity>>() {

            @Override
            public void handleData(List<MatchDateRecordEntity> data) {
                // Reads page when the response arrives, not when the request was sent.
                if (page == 1){
                    view.setRecords(data);
                } else {
                    view.appendRecords(data);
                }

                // A full batch of 30 means more may remain; 12 records or null end paging.
                hasMore = data != null && data.size() == 30;

                view.setRefreshTime(System.currentTimeMillis());
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<List<MatchDateRecordEntity>>> response) {
                // The server's code and message are shown only for page 1 with a body; later pages
                // and missing bodies get -1 and a fixed message.
                if (page == 1 && response != null && response.body != null) {
                    view.showLoadResult(false, response.body.code, response.body.msg);
                } else {
                    view.showLoadResult(false, -1, "加载失败");
                }
            }
        });
    }

    public boolean isHasMore() {
        return hasMore;
    }

}
