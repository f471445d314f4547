package com.zaltatro.common.permission;

import android.content.Context;

/**
 * Opens the app's page in the system settings, where permissions refused for good can be turned
 * on, and says when the user comes back.
 */
public class SettingRequest {
    public interface ComebackListener {
        void onComeback();
    }

    private final Context context;
    private ComebackListener listener;

    SettingRequest(Context context) {
        this.context = context;
    }

    public SettingRequest onComeback(ComebackListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        PermissionActivity.openSettings(context, listener);
    }
}
