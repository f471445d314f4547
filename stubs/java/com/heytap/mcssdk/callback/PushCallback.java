package com.heytap.mcssdk.callback;

/**
 * Stand-in for the Oppo (heytap mcssdk) push SDK, not served by Maven Central: register results.
 */
public interface PushCallback {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);
}
