/*
 * Drives the song search hint list. attachView finds the RecyclerView and installs a
 * SearchHintAdapter; search then sends the typed keyword to the song tips endpoint and feeds the
 * returned strings to the adapter. A click on a hint comes back through onHintClick and goes on to
 * the HintListener the caller set. search needs attachView to have run first, because the adapter
 * is created there.
 */
package com.dorvatia.love.modul.liveroom.songfriend.search.hint;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchHintPresenter extends BasePresenter implements SearchHintAdapter.OnHintClickListener {

    private RecyclerView hintRecycler;
    private SearchHintAdapter adapter;

    private HintListener listener;

    public SearchHintPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View mainView) {
        super.attachView(mainView);
        initRecycler(mainView);
    }

    private void initRecycler(View view) {
        hintRecycler = (RecyclerView) view.findViewById(R.id.song_friend_search_hint_recycler);
        adapter = new SearchHintAdapter(getActivity3());
        adapter.setOnHintClickListener(this);
        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(getContext());
        hintRecycler.setLayoutManager(layoutManager);
        hintRecycler.setAdapter(adapter);
    }

    /**
     * Does nothing before attachView, while the recycler is still null.
     */
    public void setRecyclerVisible(boolean visible) {
        if (hintRecycler != null) {
            hintRecycler.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHintClick(String hint) {
        if (listener != null) {
            listener.onHintSelected(hint);
        }
    }

    /**
     * The keyword reaches the adapter before any request, so rows bound for this search use it for
     * highlighting. An empty keyword clears the list and sends no request.
     */
    public void search(String keyword) {
        adapter.setKeyword(keyword);

        if (TextUtils.isEmpty(keyword)) {
            adapter.setData(null);
            return;
        }

        // The request carries the keyword and the current room id. The reply is read as a JSON
        // array of hint strings.
        FxHttpClient.getInstance().url(ApiEndpoints.SONG_TIPS.getUrl()).prepare().param("keyword", keyword)
                .param("roomId", RoomState.getCurrentChatId()).execute(new ResponseCallbacks.JsonArrayCallback() {
            @Override
            public void onJsonArray(JSONArray jsonArray) {
                // A reply is dropped when isUnavailable reports true, so a late response does not
                // update the list in that state.
                if (isUnavailable()) {
                    return;
                }

                if (jsonArray != null) {
                    try {
                        List<String> hints = new ArrayList<>();
                        // Each array element is read as a string. If any read throws, the
                        // exception is caught and the list keeps what it showed before.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            hints.add(jsonArray.getString(i));
                        }

                        if (adapter != null) {
                            adapter.setData(hints);
                        }
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                if (adapter != null) {
                    adapter.setData(null);
                }
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    public void setHintListener(HintListener listener) {
        this.listener = listener;
    }

    public interface HintListener {

        void onHintSelected(String hint);

    }

}
