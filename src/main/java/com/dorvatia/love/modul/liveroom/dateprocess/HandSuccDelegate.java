/*
 * Shows a success overlay with both partners' names, avatars and a tip line, then hides it 5 s
 * later through a lazily created main-thread handler. showSuccess fills the views and schedules
 * the hide. cancelHide drops every pending hide so the overlay stays up, and hideLater schedules a
 * fresh one. attachView must have run with a non-null root before showSuccess, which writes to the
 * bound views.
 */
package com.dorvatia.love.modul.liveroom.dateprocess;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.dateprocess.entity.HandSuccEntity;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.zaltatro.common.AppHelper;

public class HandSuccDelegate extends BaseRoomPresenter {


    private TextView maleNickname;
    private TextView femaleNickname;
    private TextView succNum;
    private ImageView maleLogo;
    private ImageView femaleLogo;
    private View successView;

    private Handler handler;



    public HandSuccDelegate(Activity activity, LiveRoomHost host) {
        super(activity, host);
    }

    @Override
    public void attachView(View root) {
        super.attachView(root);
        // A null root leaves every view field null.
        if (root != null) {
            successView = root;
            maleNickname = (TextView) root.findViewById(R.id.cp_hand_male_nickname);
            maleLogo = (ImageView) root.findViewById(R.id.cp_hand_male_logo);
            femaleLogo = (ImageView) root.findViewById(R.id.cp_hand_female_logo);
            femaleNickname = (TextView) root.findViewById(R.id.cp_hand_female_nickname);
            succNum = (TextView) root.findViewById(R.id.cp_hand_succ_num);
        }
    }


    public void showSuccess(HandSuccEntity handSuccEntity){
        successView.setVisibility(View.VISIBLE);
        maleNickname.setText(handSuccEntity.getMaleName());
        femaleNickname.setText(handSuccEntity.getFemaleName());
        succNum.setText(handSuccEntity.getTips());
        // The male and female avatars load with different placeholder drawables.
        AppHelper.getLoginListener().displayImageWithSizeAndListener(handSuccEntity.getMaleLogo(), maleLogo, R.drawable.cp_default_male_circle, Color.parseColor("#FFFFFF"), 2, null);
        AppHelper.getLoginListener().displayImageWithSizeAndListener(handSuccEntity.getFemaleLogo(), femaleLogo, R.drawable.cp_default_female_circle, Color.parseColor("#FFFFFF"), 2, null);

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Each call queues its own hide. Calling showSuccess twice within 5 s hides the overlay 5
        // s after the first call, not the second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                successView.setVisibility(View.GONE);
            }
        }, 5000);

    }

    /**
     * Removes every queued hide. A later hideLater is needed for the overlay to disappear on its
     * own.
     */
    public void cancelHide() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void hideLater() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                successView.setVisibility(View.GONE);
            }
        }, 5000);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending hides so no runnable touches the view after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
