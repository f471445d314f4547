/*
 * Loads the blocked-user list page by page and unblocks users, reporting back through a
 * BlackListView. loadPage requests 30 items for the page number that callers advance with setPage.
 * The list callback uses that same page field to choose between first-page and appended data, and
 * stores the server's next-page flag. cancelBlack only reports success or failure; reloading is
 * left to the view.
 */
package com.dorvatia.love.modul.me.presenter;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.me.callback.BlackListView;
import com.dorvatia.love.modul.me.entity.BlackInfoBean;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

public class BlackListPresenter {


    /**
     * Current page, counted from 1. A refresh resets it to 1, and the caller advances it before a
     * load-more.
     */
    private int page = 1;
    private boolean hasMore;
    private BlackListView view;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public BlackListPresenter(BlackListView view) {
        this.view = view;
    }

    /** 清除黑名单*/
    public void cancelBlack(long userId){
        LiveApiRequests.cancelFriendRequest(userId,cancelCallback);
    }


    public void loadPage(boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }


        // A load-more stops here when no next page is known. Because hasMore starts false, only
        // refreshes go out before the first response arrives.
        if (!isRefresh && !hasMore) {
            return;
        }

        LiveApiRequests.queryFriendPage(page, 30, blackListCallback);
    }

    private final ValidatedCallback<BlackInfoBean> blackListCallback = new ValidatedCallback<BlackInfoBean>(){

        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<BlackInfoBean>> response) {
            // A response that fails validation or carries no data goes through onFailure, so the
            // view sees the same load-fail message as a network failure.
            if (isValid(response) && response.body.data != null) {
                BlackInfoBean bean = response.body.data;
                hasMore = bean.hasNextPage == 1;
                //第一页数据
                if (page == 1) {
                    view.onBlackListLoaded(bean.blackUserList);
                }else{
                    view.onMoreLoaded(bean.blackUserList);
                }
                // Runs after either branch so the view can end its loading state with the current
                // time.
                view.onUnblocked(System.currentTimeMillis());
            } else {
                onFailure(response);
            }
        }

        @Override
        public void onFailure(HttpResponse<BaseResponseEntity<BlackInfoBean>> response) {
            super.onFailure(response);
            view.onResult(false, 0, AppResources.getString(R.string.fa_common_loading_fail));
        }
    };

    public boolean getHasMore(){
        return hasMore;
    }


    /**
     * 取消黑名单回调.
     */
    private final ResponseCallback<BaseResponseEntity<Integer>> cancelCallback = new ResponseCallback<BaseResponseEntity<Integer>>() {

        @Override
        public void onSuccess(HttpResponse<BaseResponseEntity<Integer>> response) {
            // Only code 0 counts as a successful unblock; a null response or body is reported as a
            // failure.
            if (response!=null && response.body != null && response.body.code == 0){
                //移除成功
                view.onEmpty();
            }else{
                view.onLoadStart();
            }
        }

        @Override
        public void onFailure(HttpResponse<BaseResponseEntity<Integer>> response) {
            view.onLoadStart();
        }
    };


}
