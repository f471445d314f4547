/*
 * One step of a login flow bound to an Activity: subclasses implement start() and may override
 * onActivityResult, which does nothing by default. Static helpers post UserInfoEvent objects to
 * the default EventBus for results, errors and code requests.
 */
package com.dorvatia.love.modul.user.step;

import android.app.Activity;
import android.content.Intent;

import com.dorvatia.love.modul.user.event.UserInfoEvent;

import de.greenrobot.event.EventBus;

public abstract class LoginStep {

    protected final Activity activity;

    public LoginStep(Activity activity) {
        this.activity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //空实现
    }

    public abstract void start();


    // ------- post value to EventBus -------

    public static void postLoginResult(int loginType, String accountId, String uid, String token) {
        EventBus.getDefault().post(new UserInfoEvent(loginType, accountId, uid, token));
    }

    public static void postLoginError(int loginType, String msg) {
        // Errors pass -1 as the first UserInfoEvent argument; postLoginCode below passes 0 with a
        // null message.
        EventBus.getDefault().post(new UserInfoEvent(-1, loginType, msg));
    }

    public static void postLoginCode(int loginType) {
        EventBus.getDefault().post(new UserInfoEvent(0, loginType, null));
    }
}
