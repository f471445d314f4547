/*
 * Counts the activities in the started state across the app to tell whether it is in the
 * foreground, and posts a BooleanHolder on the default EventBus at each transition: false when the
 * count leaves zero, true when it returns to zero. The first register creates one shared instance,
 * and every Application passed in gets that same instance.
 */
package com.dorvatia.love.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorvatia.love.modul.liveroom.entity.BooleanHolder;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

/**
 * app前后台检测
 */

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    //当start count 为0 时表示在后台了
    private int startedCount = 0;
    private static volatile ForegroundTracker instance;

    public static void register(Application application) {

        if (application == null) {
            return;
        }
        if(instance == null){
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
            return;
        }
        application.registerActivityLifecycleCallbacks(instance);
    }

    public boolean isForeground(){
       return startedCount>0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before the increment, so only the 0 to 1 transition posts.
        if(!isForeground()){
            FxLogger.debug("Foreground","后台切前台");
            EventBus.getDefault().post(new BooleanHolder(false));
        }
        startedCount++;
        FxLogger.debug("Foreground","start "+startedCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Sampled before the decrement, so only the 1 to 0 transition posts.
        boolean before = isForeground();
        startedCount--;
        if(before&&(!isForeground())){
            FxLogger.debug("Foreground","前台切后台");
            EventBus.getDefault().post(new BooleanHolder(true));
        }
        FxLogger.debug("Foreground","stop "+startedCount);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
