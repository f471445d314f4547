/*
 * Loads the song list page by page for a search view and reports each outcome to it. search resets
 * to page one and calls loadNextPage, which marks a request in flight and asks the server for the
 * next page of 50. The response handlers clear that mark and drop results for any page other than
 * the next expected one. They then count the page and call the view. Errors show an error layout
 * only when no page has loaded yet; later failures at most show a toast.
 */
package com.dorvatia.love.modul.liveroom.songfriend.hot;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.lifecycle.LifecyclePresenter;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.songfriend.search.SearchResultEntity;
import com.dorvatia.love.modul.liveroom.songfriend.search.SongFriendSearchContract;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲搜索Presenter实现
 */
public class SongSearchPresenterImpl extends LifecyclePresenter<SongFriendSearchContract.SearchView> implements SongFriendSearchContract.SearchPresenter {
    /**
     * True from sending a page request until its response or error comes back.
     */
    private boolean loading;
    private boolean hasNextPage;
    /**
     * Number of pages shown so far; the next request asks for loadedPages + 1, and 0 means the
     * next result starts a fresh list.
     */
    private int loadedPages = 0;

    public SongSearchPresenterImpl(SongFriendSearchContract.SearchView view) {
        super(view);
    }

    @Override
    public boolean hasMore() {
        return hasNextPage;
    }

    @Override
    public void search(String keyword) {
        // When AppHelper.isCustomFlagEnabled() is false, no request is made: the view shows its
        // network error and a toast appears.
        if (!AppHelper.isCustomFlagEnabled()) {
            getView().onNetworkError2(keyword);
            ToastUtils.showShort(R.string.fa_no_network_tip_toast);
            return;
        }
        // Resetting to 0 also lets loadNextPage go ahead even while an earlier page is still
        // loading.
        loadedPages = 0;
        loadNextPage();
    }

    @Override
    public void loadNextPage() {
        if (getView() == null || getView().isPageBusy()) {
            return;
        }
        // A later page is not requested twice while one is in flight. The first page is always
        // allowed, so a new search can start at any time.
        if (loading && loadedPages != 0) {
            return;
        }

        if (loadedPages == 0) {
            getView().showLoading();
        }

        loading = true;
        int page = loadedPages + 1;
        requestPage(page);
    }

    protected void requestPage(final int page) {
        if (getView() != null) {
            postSearchRequest(UserSession.getAccountId(), RoomState.getCurrentChatId(), page, 50, new ResponseCallbacks.ObjectCallback<SearchResultEntity>() {

                @Override
                public void onEntity(SearchResultEntity entity) {
                    onPageLoaded(page, entity, "");
                }

                @Override
                public void onFail(Integer code, String msg) {
                    onRequestFailed(code, msg, "");
                }

                @Override
                public void onNetworkError() {
                    onLoadError("");
                }
            });
        }
    }

    protected void onPageLoaded(int page, SearchResultEntity entities, String keyword) {
        loading = false;
        if (getView() == null || getView().isPageBusy() || entities == null) {
            return;
        }
        // 忽略跳页返回的结果
        if (page != loadedPages + 1) {
            return;
        }

        // Only a server value of exactly 1 means another page exists.
        hasNextPage = entities.hasNextPage == 1;

        if (loadedPages == 0) {
            getView().onSearchStart(keyword);
        }
        loadedPages++;
        getView().onSearchResult(page, entities, keyword);
    }

    protected void onLoadError(String keyword) {
        loading = false;
        if (getView() == null || getView().isPageBusy()) {
            return;
        }
        if (loadedPages == 0) {
            getView().onNetworkError2(keyword);
        }
        // Every network error that gets past the view check shows a toast, even for later pages
        // where the list stays visible.
        ToastUtils.showShort(R.string.fa_no_network_tip_toast);
    }

    protected void onRequestFailed(Integer code, String msg, String keyword) {
        loading = false;
        if (getView() == null || getView().isPageBusy()) {
            return;
        }
        if (loadedPages == 0) {
            getView().onSearchError(msg, keyword);
        }
        // Server failures show a toast only when AppHelper.isCustomFlagEnabled() is false.
        if (!AppHelper.isCustomFlagEnabled()) {
            ToastUtils.showShort(R.string.fa_no_network_tip_toast);
        }
    }


    private void postSearchRequest(long userId, long roomId, int page, int pageSize, ResponseCallback callback) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("std_kid", userId);
            requestJson.put("roomId", roomId);
            requestJson.put("page", page);
            requestJson.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.VISITOR_SONG_LIST.getUrl())
                .post().params(requestJson).execute(callback);
    }
}
