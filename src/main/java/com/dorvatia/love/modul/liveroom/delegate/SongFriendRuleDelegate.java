/*
 * Shows the song-friend rules in a centred dialog, 275 dp wide, that is built on the first
 * showRule call and reused after that. Its content view is inflated once, and its close control
 * only dismisses the dialog.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;

public class SongFriendRuleDelegate extends DialogPresenter {

    public SongFriendRuleDelegate(Activity activity) {
        super(activity);
    }

    @Override
    protected View getContentView() {
        if (rootView == null){
            initRuleView();
        }
        return rootView;
    }

    private void initRuleView(){
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cp_song_friend_rule_layout,null);

        rootView.findViewById(R.id.rule_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }

    public void showRule(){
        if (dialog == null){
                    // The dialog is built on the first call only; later calls just show the
                    // existing one again.
                    showDialog(SystemUtils.dpToPx(getContext(),275.0F),ViewGroup.LayoutParams.WRAP_CONTENT, true,false, Gravity.CENTER);
        }
        dialog.show();
    }
}
