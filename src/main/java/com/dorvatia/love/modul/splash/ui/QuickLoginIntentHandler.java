/*
 * Takes the fixed quick-login URI: it posts the whole intent on the default EventBus as an
 * IntentEvent, finishes the activity, and returns true only for that URI.
 */
package com.dorvatia.love.modul.splash.ui;

import android.app.Activity;
import android.content.Intent;

import com.dorvatia.love.modul.user.event.IntentEvent;

import de.greenrobot.event.EventBus;

public class QuickLoginIntentHandler {

    private Activity activity;

    public QuickLoginIntentHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean handleQuickLoginIntent(Intent intent) {
        // An exact string match, so added query parameters or a trailing slash do not count as
        // this intent.
        if (intent.getData() != null && intent.getData().toString().equals("qianban://start.quicklogin.nonstandard")) {
            EventBus.getDefault().post(new IntentEvent(intent));
            activity.finish();
            return true;
        }
        return false;
    }
}
