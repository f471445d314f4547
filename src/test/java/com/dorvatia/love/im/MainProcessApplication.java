package com.dorvatia.love.im;

import com.dorvatia.love.CPApplication;

/**
 * The app as it starts on a device, in its main process. Robolectric leaves
 * ApplicationInfo.processName unset (a device sets it to the package name), so CPApplication
 * would skip its main-process start (IMManager.init, the invite and log-out handlers); this sets
 * it as a device does and then starts CPApplication unchanged.
 */
public class MainProcessApplication extends CPApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().processName = getPackageName();
        super.onCreate();
    }
}
