/*
 * Decides how to open a live room from the current activity. One way posts a UserIdEvent and opens
 * the live-room activity directly. The other relaunches the app's launcher activity with a room
 * bundle built by FxCoreLiveActivity.
 */
package com.dorvatia.love.modul.liveroom.giftanim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvatia.love.FxCoreLiveActivity;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.event.UserIdEvent;
import com.zaltatro.dorvatia.core.common.utils.NumberUtils;

import de.greenrobot.event.EventBus;

public class HomeNavigator {
    public static void openRoom(Activity activity, String curRoomId) {
        // Defaults to the home-page route when the intent has no "extra_homepage" extra.
        boolean equals = true;
        if (activity.getIntent().hasExtra("extra_homepage")) {
            equals = activity.getIntent().getBooleanExtra("extra_homepage", true);
        }
        // The direct route runs when the intent says false for "extra_homepage" or when
        // RoomState.anchorMode is set. The event is posted before the activity opens.
        if (!equals || RoomState.anchorMode) {
            EventBus.getDefault().post(new UserIdEvent(NumberUtils.toLong(curRoomId)));
            ActivityNavigator.openLiveRoom(activity, NumberUtils.toLong(curRoomId), 8, 0L);
            return;
        }
        openHomePage(activity, FxCoreLiveActivity.createRoomBundle(curRoomId));
    }

    public static void openHomePage(Context context, Bundle bundle) {
        // Any exception is swallowed, so a failure opens nothing. This includes
        // getLaunchIntentForPackage returning null.
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // 67108864 is the value of Intent.FLAG_ACTIVITY_CLEAR_TOP, so activities above an
            // existing launcher activity are finished.
            launchIntent.addFlags(67108864);
            // With a null bundle no extras or action are set, and the launcher activity is simply
            // started.
            if (bundle != null) {
                launchIntent.putExtra("extra_datas", bundle);
                launchIntent.setAction("com.zaltatro.dorvatia.ACTION_HOME_PAGE");
            }
            context.startActivity(launchIntent);
        } catch (Exception e) {
        }
    }
}
