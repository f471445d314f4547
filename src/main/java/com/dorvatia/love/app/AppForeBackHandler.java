/*
 * Tracks when the whole app moves between foreground and background by counting started
 * activities, and tells IMManager about each move. A count going from 0 to 1 means foreground, and
 * from 1 to 0 means background. A configuration change such as rotation stops the old instance and
 * starts a new one, so neither move is reported then.
 */
package com.dorvatia.love.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvatia.love.im.IMManager;

public class AppForeBackHandler implements Application.ActivityLifecycleCallbacks {

    private int startedCount = 0;
    /**
     * Set when the last stopped activity was stopping for a configuration change; the next start
     * reads it and then clears it.
     */
    private boolean changingConfigurations;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    private void handleForeground(Activity activity) {
        Log.d("AppForeBackHandler", "handleAppEnterForeground() called with: activity = [" + activity + "]");
        IMManager.getInstance().doForeground();
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedCount++;
        // Rotation example: the stop takes the count from 1 to 0 with isChangingConfigurations
        // true, so no background and the flag is set; the new instance's start takes it from 0 to
        // 1, the flag blocks foreground, then the flag resets.
        if (startedCount == 1 && !changingConfigurations) {
            //应用从后台进入前台
            handleForeground(activity);
        }
        changingConfigurations = false;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedCount--;
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            //应用切换后台了
            handleBackground(activity);
        }
        changingConfigurations = activity.isChangingConfigurations();
    }

    private void handleBackground(Activity activity) {
        Log.d("AppForeBackHandler", "handleAppEnterBackground() called with: activity = [" + activity + "]");
        IMManager.getInstance().doBackground();
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
