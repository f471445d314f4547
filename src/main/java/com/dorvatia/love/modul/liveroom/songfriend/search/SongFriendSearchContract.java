/*
 * Pairs the presenter, which runs paged keyword searches, with the view that shows loading,
 * results and errors; the presenter reports each stage back through SearchView.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search;

import com.zaltatro.common.listener.StateListener;

public class SongFriendSearchContract {

    public interface SearchPresenter extends StateListener {

        void search(String keyword);

        boolean hasMore();

        void loadNextPage();

    }

    public interface SearchView {

        void onSearchResult(int page, Object result, String keyword);

        void onSearchStart(String keyword);

        void onSearchError(String errorMessage, String keyword);

        void onNetworkError2(String keyword);

        void showLoading();

        boolean isPageBusy();
    }


}
