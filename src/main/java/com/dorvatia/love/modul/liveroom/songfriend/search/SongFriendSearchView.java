/*
 * Connects the search screen's list, loading and error views to the search presenter, and acts on
 * song clicks. performSearch stores the keyword in the adapter and starts a search. The presenter
 * then calls showLoading, onSearchStart and onSearchResult, or one of the error methods, and these
 * switch which of the three views is visible. Scrolling to the last row asks the presenter for the
 * next page, and tapping the error view repeats the search with the adapter's keyword. A song
 * click either sends a sing request to the server or hands the song to the host, depending on
 * SongFriendSearchPanel.requestType.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.songfriend.hot.SongFriendSearchPanel;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SongFriendSearchView extends BasePresenter implements SongFriendSearchAdapter.OnSongActionListener, SongFriendSearchContract.SearchView {

    protected SongFriendSearchContract.SearchPresenter presenter;
    protected boolean requesting = false;

    private RecyclerView recyclerView;
    protected SongFriendSearchAdapter adapter;
    private LiveRoomHost messageHandler;
    private View loadingView;
    private TextView emptyTextView;
    private ImageView errorImage;
    private View errorView;

    public SongFriendSearchView(Activity activity, LiveRoomHost messageHandler) {
        super(activity);
        this.messageHandler = messageHandler;
        // The presenter gets this object as its view, so presenter callbacks land on the methods
        // below.
        this.presenter = new SongFriendSearchPresenterImpl(this);
    }

    @Override
    public void attachView(View parent) {
        super.attachView(parent);
        recyclerView = (RecyclerView) parent.findViewById(R.id.boss_team_search_recycler);
        loadingView = parent.findViewById(R.id.fa_common_loading_layout);
        errorView = parent.findViewById(R.id.boss_team_search_error_layout);
        errorImage = (ImageView) parent.findViewById(R.id.boss_team_search_error_img);
        emptyTextView = (TextView) parent.findViewById(R.id.boss_team_search_empty_tv);
        final FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(parent.getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SongFriendSearchAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter.isListEmpty()) {
                    // 空列表时禁止加载下一页。
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // A next page is requested when more pages exist and the last row is visible; that
                // row can be the no-more placeholder. Requiring totalItemCount above 1 excludes a
                // list showing a single row. The presenter holds back repeated calls while a later
                // page is loading.
                if (totalItemCount > 1 && presenter.hasMore()) {
                    if (lastVisibleItem >= (totalItemCount - 1)) {
                        presenter.loadNextPage();
                    }
                }
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry uses the keyword held by the adapter, so it repeats the last search;
                // nothing happens if no keyword was set.
                if (adapter != null) {
                    String currentWord = adapter.getKeyword();
                    if (!TextUtils.isEmpty(currentWord)) {
                        performSearch(currentWord);
                    }
                }
            }
        });
    }


    /**
     * 同时设置列表、loading 视图和出错视图的可见性。
     */
    public void setContentVisible(boolean visible) {
        if (recyclerView != null) {
            recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * 根据关键词搜索
     *
     * @param currentWord 搜索关键词
     */
    public void performSearch(String currentWord) {
        // The adapter keyword is set first, so rows bound for the coming results are highlighted
        // with it; the presenter then resets paging.
        adapter.setKeyword(currentWord);
        presenter.search(currentWord);
    }

    @Override
    public void onSearchResult(int page, Object result, String keyword) {
        if (!(result instanceof SearchResultEntity)) {
            return;
        }
        SearchResultEntity data = (SearchResultEntity) result;
        recyclerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // presenter.hasMore() already reflects this page, since the presenter updates it before
        // calling here; page 1 replaces the rows and later pages append.
        adapter.updateResults(data.list, page, presenter.hasMore());
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onSearchStart(String keyword) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchError(String errorMessage, String keyword) {
        loadingView.setVisibility(View.GONE);
        errorImage.setImageResource(R.drawable.fa_pub_img_status_disconnet);
        // An empty server message falls back to the generic network error text.
        if (TextUtils.isEmpty(errorMessage)) {
            emptyTextView.setText(R.string.fa_search_network_error_text);
        } else {
            emptyTextView.setText(errorMessage);
        }
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkError2(String keyword) {
        loadingView.setVisibility(View.GONE);
        errorImage.setImageResource(R.drawable.fa_pub_img_status_disconnet);
        emptyTextView.setText(R.string.fa_search_network_error_text);
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public boolean isPageBusy() {
        // The presenter drops responses while this returns true, so results that arrive after the
        // page becomes unavailable are ignored.
        return isUnavailable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onSongClick(SongFriendSearchEntity entity, String keyword) {
        if (isUnavailable()) {
            return;
        }
        if (entity == null) {
            return;
        }
        // 仅上麦嘉宾可以申请唱歌
        if (RoomState.getRoomMode() != 2) {
            ToastUtils.showShort("上麦嘉宾才可以申请唱歌哦");
            return;
        }
        // requestType, a static field of SongFriendSearchPanel, picks the action. 1001 posts an
        // apply request for the song. 10012 stores the song hash in RoomState and passes a message
        // with what 1000078 and the entity to the host handler. Other values do nothing.
        if (SongFriendSearchPanel.requestType == 1001) {
            sendSongRequest(entity);
        } else if (SongFriendSearchPanel.requestType == 10012 && messageHandler != null) {
            RoomState.setSessionTag(entity.songHash);
            messageHandler.handleMessage(obtainMessage(1000078, entity));
        }
    }

    @Override
    public void onEmptyItemClick() {
    }


    /**
     * Posts the account id, room id, song hash and song id to the song apply endpoint. The result
     * is reported only by toast, using the server message on failure when one is given.
     */
    private void sendSongRequest(SongFriendSearchEntity entity) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("std_kid", UserSession.getAccountId());
            jsonObject.put("roomId", RoomState.getCurrentChatId());
            jsonObject.put("songHash", entity.songHash);
            jsonObject.put("songId", entity.songId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.SONG_APPLY.getUrl()).post().params(jsonObject).execute(new ResponseCallbacks.BaseCallback() {
            @Override
            public void onSuccess(String e) {
                ToastUtils.showShort("已发出申请，等待主持处理");
            }

            @Override
            public void onFail(Integer code, String msg) {
                ToastUtils.showShort(TextUtils.isEmpty(msg) ? "申请失败，请重试" : msg);
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showShort(R.string.fa_no_network_tips);
            }
        });
    }
}
