/*
 * Runs paged song searches for the current room: search resets paging and requests page 1, and
 * loadNextPage asks for the page after the last one loaded. Every response comes back through one
 * of three callbacks. Each one clears the in-progress flag and drops results for an old keyword or
 * an unexpected page before updating the view. pageIndex counts the pages already shown,
 * hasNextPage mirrors the last response, and keyword is the search the results must belong to.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search;

import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.lifecycle.LifecyclePresenter;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SongFriendSearchPresenterImpl extends LifecyclePresenter<SongFriendSearchContract.SearchView> implements SongFriendSearchContract.SearchPresenter {
    /**
     * Number of pages already delivered to the view; 0 means the first page for the current
     * keyword has not arrived.
     */
    private int pageIndex = 0;
    private boolean hasNextPage;
    private volatile String keyword;
    /**
     * Set while a request is out. It blocks further next-page loads but not a fresh search, since
     * a fresh search starts at pageIndex 0.
     */
    private boolean requestInProgress;

    public SongFriendSearchPresenterImpl(SongFriendSearchContract.SearchView view) {
        super(view);
    }

    @Override
    public boolean hasMore() {
        return hasNextPage;
    }

    @Override
    public void search(String keyword) {
        // When the AppHelper flag check fails, no request is made and the view shows its network
        // error state for this keyword.
        if (!AppHelper.isCustomFlagEnabled()) {
            getView().onNetworkError2(keyword);
            ToastUtils.showShort(R.string.fa_no_network_tip_toast);
            return;
        }
        this.keyword = keyword;
        this.pageIndex = 0;
        loadNextPage();
    }

    @Override
    public void loadNextPage() {
        if (getView() == null || getView().isPageBusy()) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // A new search always proceeds, even while an older request is out; its response is later
        // told apart by keyword.
        if (requestInProgress && pageIndex != 0) {
            return;
        }
        if (pageIndex == 0) {
            getView().showLoading();
        }
        requestInProgress = true;
        requestPage(pageIndex + 1, keyword);
    }

    /**
     * 请求结果是否对应当前的搜索词。
     *
     */
    private boolean isCurrentKeyword(String keyword) {
        return keyword.equals(this.keyword);
    }

    protected void requestPage(final int page, final String keyword) {
        if (getView() == null) {
            return;
        }
        // Each request asks for 50 songs. The page and keyword are captured so the callbacks can
        // check the response against the current state.
        fetchPage(UserSession.getAccountId(), RoomState.getCurrentChatId(), keyword, page, 50, new ResponseCallbacks.ObjectCallback<SearchResultEntity>() {
            @Override
            public void onEntity(SearchResultEntity searchResultEntity) {
                onPageLoaded(page, searchResultEntity, keyword);
            }

            @Override
            public void onFail(Integer e, String msg) {
                onRequestFail(e, msg, keyword);
            }

            @Override
            public void onNetworkError() {
                onPageError(keyword);
            }
        });
    }

    /**
     * 请求结果回调。
     *
     * @param pageNo 请求的页码。
     * @param result 请求结果实体。
     * @param keyword  请求结果对应的关键词。
     */
    protected void onPageLoaded(int pageNo, SearchResultEntity result, String keyword) {
        // The flag is cleared before the checks, so a dropped or stale response does not block
        // later loads.
        this.requestInProgress = false;
        if (getView() == null || getView().isPageBusy() || result == null) {
            return;
        }
        if (!isCurrentKeyword(keyword)) {
            return;
        }
        // A page other than the next expected one is dropped. For example, with pageIndex 1 only
        // page 2 passes.
        if (pageNo != pageIndex + 1) {
            return;
        }
        // 1 表示有下一页
        this.hasNextPage = result.hasNextPage == 1;
        if (pageIndex == 0) {
            // onSearchStart runs only for the first page, switching the view from loading to the
            // list before the results are passed on.
            getView().onSearchStart(keyword);
        }
        pageIndex++;
        // hasNextPage is updated before this call, so the view can read hasMore() for the new
        // page.
        getView().onSearchResult(pageNo, result, keyword);
    }

    protected void onPageError(String keyword) {
        this.requestInProgress = false;
        if (getView() == null || getView().isPageBusy()) {
            return;
        }
        if (!isCurrentKeyword(keyword)) {
            return;
        }
        // A failure on the first page shows the error view as well as the toast; later pages only
        // show the toast and keep the loaded list.
        if (pageIndex == 0) {
            getView().onNetworkError2(keyword);
            ToastUtils.showShort(R.string.fa_no_network_tip_toast);
        }else{
            ToastUtils.showShort(R.string.fa_no_network_tip_toast);
        }
    }

    protected void onRequestFail(Integer code, String msg, String keyword) {
        this.requestInProgress = false;
        if (getView() == null || getView().isPageBusy()) {
            return;
        }
        if (!isCurrentKeyword(keyword)) {
            return;
        }
        // Only a first-page failure replaces the list with the error view; the toast is shown only
        // when the AppHelper flag check fails.
        if (pageIndex == 0) {
            getView().onSearchError(msg, keyword);
        }
        if (!AppHelper.isCustomFlagEnabled()) {
            ToastUtils.showShort(R.string.fa_no_network_tip_toast);
        }
    }


    private void fetchPage(long userId, long roomId, String keyword, int page, int pageSize, ResponseCallback responseCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("std_kid", userId);
            jsonObject.put("roomId", roomId);
            jsonObject.put("searchKeyword", keyword);
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.RECOMMENDED_SONG_LIST.getUrl()).post().params(jsonObject).execute(responseCallback);
    }

}
