/*
 * Hosts the song search as a bottom dialog, full width and 385 dp tall. A hint list follows the
 * typed text, and a result view runs the actual search. Typing refreshes and shows the hints.
 * Pressing the search button or picking a hint runs the search and hides the hints. Each
 * showDialog clears the query, hides both panels and then focuses the field and opens the
 * keyboard.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.songfriend.search.SongFriendSearchView;
import com.dorvatia.love.modul.liveroom.songfriend.search.hint.SearchHintPresenter;

public class SongFriendSearchDelegate extends DialogDelegate implements SearchHintPresenter.HintListener {

    private SongFriendSearchView songFriendSearchView;
    private TextView searchButton;
    private EditText searchEdit;
    private SearchHintPresenter searchResultPresenter;

    public SongFriendSearchDelegate(Activity activity, LiveRoomHost liveRoomListener) {
        super(activity, liveRoomListener);
    }

    @Override
    protected View createContentView() {
        if (rootView == null){
            initViews();
        }
        return rootView;
    }


    private void initViews(){
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fa_song_friend_search_layout,null);
        // The result view starts hidden; it is shown only after a search is run.
        songFriendSearchView = new SongFriendSearchView(getActivity3(),liveRoomListener);
        songFriendSearchView.attachView(rootView);
        songFriendSearchView.setContentVisible(false);
        FXInputEditText inputEditText = (FXInputEditText) rootView.findViewById(R.id.fa_search_edit);
        searchEdit = inputEditText.getEditText();
        searchButton = (TextView) rootView.findViewById(R.id.fa_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed keyword is passed to the search even when it is empty, but the hint
                // list is hidden only for a non-empty keyword.
                String keyword = searchEdit.getText().toString().trim();
                songFriendSearchView.performSearch(keyword);
                if (!TextUtils.isEmpty(keyword)){
                    searchResultPresenter.setRecyclerVisible(false);
                }
            }
        });
        rootView.findViewById(R.id.fa_search_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        searchResultPresenter = new SearchHintPresenter(getActivity3());
        searchResultPresenter.attachView(rootView);
        searchResultPresenter.setRecyclerVisible(false);
        searchResultPresenter.setHintListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs on every edit, including programmatic setText calls, and it always
                // makes the hint list visible again.
                String keyword = searchEdit.getText().toString().trim();
                searchResultPresenter.search(keyword);
                searchResultPresenter.setRecyclerVisible(true);
            }
        });
    }

    public void showDialog(){
        if (dialog == null){
           showDialog(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.dpToPx(getContext(),385.0F), Gravity.BOTTOM, true, false);
        }
        // Clearing the text fires the watcher and shows the hint list, so it must be hidden after
        // this line, not before.
        searchEdit.setText("");
        songFriendSearchView.setContentVisible(false);
        searchResultPresenter.setRecyclerVisible(false);
        dialog.show();
        // The 100 ms delay lets the dialog attach its window before focus and the keyboard are
        // requested; the runnable returns early if the delegate is no longer usable.
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isUnavailable())return;

                searchEdit.requestFocus();
                SystemUtils.showSoftInput(getActivity3(),searchEdit);
            }
        },100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either child may be null if the content view was never created.
        if (songFriendSearchView != null){
            songFriendSearchView.onDestroy();
        }
        if (searchResultPresenter != null){
            searchResultPresenter.onDestroy();
        }
    }

    /**
     * 搜索列表选择了一项
     */
    @Override
    public void onHintSelected(String keyword) {
        // setText fires the text watcher, which shows the hint list, so the list is hidden again
        // after the search starts.
        searchEdit.setText(keyword);
        songFriendSearchView.performSearch(keyword);
        searchResultPresenter.setRecyclerVisible(false);
    }
}
