/* Stand-in for the Huawei app-update SDK, which no registry serves: the called members, doing their work with the platform's crypto and SharedPreferences. */
package com.huawei.updatesdk.sdk.base.log.impl.core;

import android.util.Log;

public final class SdkLog {
    private SdkLog() {
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
