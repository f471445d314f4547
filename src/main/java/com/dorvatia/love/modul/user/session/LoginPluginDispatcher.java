/*
 * Holds the ordered login steps for one activity and passes activity results to all of them.
 */
package com.dorvatia.love.modul.user.session;

import android.app.Activity;
import android.content.Intent;

import com.dorvatia.love.common.auth.login.step.PrimaryLoginStep;
import com.dorvatia.love.common.auth.login.step.SecondaryLoginStep;
import com.dorvatia.love.modul.user.step.LoginStep;
import com.dorvatia.love.modul.user.step.LoginStepHost;

import java.util.ArrayList;
import java.util.List;

public class LoginPluginDispatcher implements LoginStepHost {
    /**
     * Primary step first, then secondary; getSteps hands out this same list, so changes to it
     * change who receives results.
     */
    List<LoginStep> plugins = new ArrayList<>();

    public LoginPluginDispatcher(Activity activity) {
        plugins.add(new PrimaryLoginStep(activity));
        plugins.add(new SecondaryLoginStep(activity));
    }

    @Override
    public List<LoginStep> getSteps() {
        return plugins;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every step gets every result in list order, whatever the request code, so each step must
        // ignore codes it did not start.
        for (LoginStep step : plugins) {
            step.onActivityResult(requestCode, resultCode, data);
        }
    }
}
