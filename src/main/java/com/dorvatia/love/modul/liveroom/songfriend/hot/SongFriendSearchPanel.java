/*
 * Shows a song list in a dialog and lets a guest on the mic pick a song, with paging and error
 * states. The panel is the view for SongSearchPresenterImpl: it asks the presenter for pages, and
 * the presenter calls back into showLoading, onSearchStart, onSearchResult and the error methods.
 * Those callbacks switch between the loading, list and error layouts. The static requestType set
 * by showDialog decides what a song click does. It also decides whether dismissing the dialog asks
 * the user to confirm giving up, which then tells the server singing has ended.
 */
package com.dorvatia.love.modul.liveroom.songfriend.hot;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.delegate.DialogDelegate;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.songfriend.search.SearchResultEntity;
import com.dorvatia.love.modul.liveroom.songfriend.search.SongFriendSearchAdapter;
import com.dorvatia.love.modul.liveroom.songfriend.search.SongFriendSearchContract;
import com.dorvatia.love.modul.liveroom.songfriend.search.SongFriendSearchEntity;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲搜索面板
 */
public class SongFriendSearchPanel extends DialogDelegate implements View.OnClickListener, SongFriendSearchAdapter.OnSongActionListener, SongFriendSearchContract.SearchView {
    private RecyclerView recyclerView;
    private View loadingView;
    private View errorView;
    private ImageView errorImage;
    private TextView emptyText;
    protected SongFriendSearchAdapter adapter;
    protected boolean searching = false;
    /**
     * Created together with the panel, passing the panel itself as the view the presenter calls
     * back.
     */
    protected SongFriendSearchContract.SearchPresenter presenter = new SongSearchPresenterImpl(this);

    /**
     * Static, so every panel shares one value. 1001 makes a song click apply on the server, and
     * 10012 picks the song locally and makes dismissal ask for confirmation. It is reset to 0 on
     * other dismissals or when the end-singing request completes.
     */
    public static int requestType;

    public SongFriendSearchPanel(Activity activity, LiveRoomHost host) {
        super(activity, host);
    }

    @Override
    protected View createContentView() {
        // Views are inflated once and reused on every later call.
        if (this.contentView == null) {
            initViews();
        }
        return this.contentView;
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
    }

    private void initViews() {
        this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.fa_song_friend_hot_layout, null);
        this.recyclerView = (RecyclerView) this.contentView.findViewById(R.id.boss_team_search_recycler);
        this.loadingView = this.contentView.findViewById(R.id.fa_common_loading_layout);
        this.errorView = this.contentView.findViewById(R.id.boss_team_search_error_layout);
        this.errorImage = (ImageView) this.contentView.findViewById(R.id.boss_team_search_error_img);
        this.emptyText = (TextView) this.contentView.findViewById(R.id.boss_team_search_empty_tv);
        final FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(this.contentView.getContext());
        this.recyclerView.setLayoutManager(layoutManager);

        this.adapter = new SongFriendSearchAdapter();
        this.adapter.setListener(this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // No page is requested while the adapter has no items.
                boolean isListEmpty = adapter.isListEmpty();
                if (isListEmpty) {
                    return;
                }

                int i = layoutManager.getItemCount();
                int j = layoutManager.findLastVisibleItemPosition();

                // 滑到底部时加载下一页
                if (i > 1 && presenter.hasMore() && j >= i - 1) {
                    presenter.loadNextPage();
                }
            }
        });
        this.errorView.setOnClickListener(this);
        this.contentView.findViewById(R.id.fa_search_edit).setOnClickListener(this);
        this.contentView.findViewById(R.id.song_question_icon).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fa_search_edit) {
            // Only room mode 2 may open search; in other modes a toast appears and nothing is
            // dispatched.
            if (RoomState.getRoomMode() != 2) {
                ToastUtils.showShort("上麦嘉宾才可以申请唱歌哦");
                return;
            }
            dispatchMessage(obtainMessage(1000076));
        } else if (id == R.id.boss_team_search_error_layout) {
            // Tapping the error layout retries from the first page, once the adapter exists.
            if (adapter != null) {
                refreshSearch();
            }

        } else if (id == R.id.song_question_icon) {
            dispatchMessage(obtainMessage(1000077));
        }
    }

    /**
     * Stores the request type before searching, so clicks on the results use it. The dialog is
     * created only on the first call; every call reloads the list from page one and shows the
     * dialog.
     */
    public void showDialog(int requestType) {
        SongFriendSearchPanel.requestType = requestType;
        if (dialog == null) {
            showDialog(-1, SystemUtils.dpToPx(getContext(), 385.0f), 80, true, false);
        }
        refreshSearch();
        dialog.show();
    }

    @Override
    protected void onDialogDismissed() {
        super.onDialogDismissed();
        // Dismissing with type 10012 while RoomState has no session tag asks for confirmation.
        // Continuing shows this panel's dialog again, and closing calls sendEndSinging.
        // requestType keeps its value until that request completes.
        if (requestType == 10012 && TextUtils.isEmpty(RoomState.getSessionTag())) {
            DialogUtils.DialogListener listener = new DialogUtils.DialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                    if (SongFriendSearchPanel.this.dialog != null) {
                        SongFriendSearchPanel.this.dialog.show();
                    }
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    sendEndSinging(dialog);
                }
            };
            DialogUtils.showDialog(getActivity3(), "", "关闭选歌页代表放弃本次唱歌", "继续选歌", "关闭", false, true, listener);

        } else {
            // Any other dismissal clears the request type.
            requestType = 0;
        }
    }


    public void refreshSearch() {
        // The search always uses an empty keyword, and the presenter restarts at page one.
        String text = "";
        presenter.search(text);
    }

    @Override
    public void onSearchResult(int page, Object data, String keyword) {
        // Results that are not a SearchResultEntity are ignored without changing the layout.
        if (!(data instanceof SearchResultEntity)) {
            return;
        }
        final SearchResultEntity resultsEntity = (SearchResultEntity) data;
        recyclerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // hasMore is read after the presenter has stored this page's flag, so it describes the
        // page just received.
        adapter.updateResults(resultsEntity.list, page, presenter.hasMore());
    }

    @Override
    public void showLoading() {
        // Used before the first page: the spinner replaces both the list and the error layout.
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onSearchStart(String keyword) {
        // Called when the first page arrives, hiding the spinner before the results are added.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchError(String errorMsg, String keyword) {
        loadingView.setVisibility(View.GONE);
        errorImage.setImageResource(R.drawable.fa_pub_img_status_disconnet);
        // An empty server message falls back to the generic network error text.
        if (TextUtils.isEmpty(errorMsg)) {
            emptyText.setText(R.string.fa_search_network_error_text);
        } else {
            emptyText.setText(errorMsg);
        }
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkError2(String keyword) {
        // Used when a search cannot start or the first page hits a network error; failures on
        // later pages leave the list in place.
        loadingView.setVisibility(View.GONE);
        errorImage.setImageResource(R.drawable.fa_pub_img_status_disconnet);
        emptyText.setText(R.string.fa_search_network_error_text);
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public boolean isPageBusy() {
        // While this returns true, the presenter drops both new loads and arriving results.
        return isUnavailable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed after the base teardown; a local copy is checked so that a
        // null presenter is skipped.
        SongFriendSearchContract.SearchPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onSongClick(SongFriendSearchEntity song, String songHash) {
        // Clicks are ignored when the panel is unavailable or no song is given, and only guests in
        // room mode 2 may go on.
        if (isUnavailable() || song == null) {
            return;
        }

        if (RoomState.getRoomMode() != 2) {
            ToastUtils.showShort("上麦嘉宾才可以申请唱歌哦");
            return;
        }

        int sign = requestType;
        // 1001 applies for the song on the server. 10012 stores the song hash as the session tag,
        // which stops the dismissal prompt, and passes the song on as a message. Any other type
        // does nothing.
        if (sign == 1001) {
            sendSongRequest(song);

        } else if (sign == 10012) {
            RoomState.setSessionTag(song.songHash);
            dispatchMessage(obtainMessage(1000078, song));

        }
    }

    @Override
    public void onEmptyItemClick() {
        // Clicking the empty-state item reloads from page one.
        if (adapter != null) {
            refreshSearch();
        }
    }

    private void sendSongRequest(SongFriendSearchEntity song) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException from put is only printed, and the request is still sent with whatever
        // fields were added.
        try {
            jsonObject.put("std_kid", UserSession.getAccountId());
            jsonObject.put("roomId", RoomState.getCurrentChatId());
            jsonObject.put("songHash", song.songHash);
            jsonObject.put("songId", song.songId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.SONG_APPLY.getUrl()).post().params(jsonObject).execute(new ResponseCallbacks.BaseCallback() {
            @Override
            public void onSuccess(String s) {
                ToastUtils.showShort("已发出申请，等待主持处理");
            }

            @Override
            public void onFail(Integer code, String msg) {
                // Shows the server message when there is one, otherwise a generic retry message.
                ToastUtils.showShort(TextUtils.isEmpty(msg) ? "申请失败，请重试" : msg);
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showShort(R.string.fa_no_network_tips);
            }
        });
    }

    private void sendEndSinging(final DialogInterface dialog) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("std_kid", UserSession.getAccountId());
            jsonObject.put("roomId", RoomState.getCurrentChatId());
            jsonObject.put("endType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.SONG_STOP_SING.getUrl()).post().params(jsonObject).execute(new ResponseCallbacks.BaseCallback() {
            @Override
            public void onSuccess(String s) {
                // The prompt closes and requestType is cleared only when a prompt dialog was
                // passed in.
                if (dialog != null) {
                    dialog.dismiss();
                    requestType = 0;
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                // Three specific server codes are handled like success and close the prompt. Any
                // other failure, including a null code, keeps it open and shows a retry toast.
                if (code != null && (code == 1000510009 || code == 1000510010 || code == 1000510014)) {
                    if (dialog != null) {
                        dialog.dismiss();
                        requestType = 0;
                    }
                } else {
                    ToastUtils.showShort("结束失败，请重试");
                }
            }

            @Override
            public void onNetworkError() {
                // A network error leaves requestType unchanged and only shows a toast.
                ToastUtils.showShort(R.string.fa_no_network_tips);
            }
        });
    }
}
