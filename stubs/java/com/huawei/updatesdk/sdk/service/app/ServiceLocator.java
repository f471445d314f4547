/* Stand-in for the Huawei app-update SDK, which no registry serves: the called members, doing their work with the platform's crypto and SharedPreferences. */
package com.huawei.updatesdk.sdk.service.app;

import android.content.Context;

/** Holds the application context the SDK works in. */
public final class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();
    private Context context;

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return context;
    }
}
