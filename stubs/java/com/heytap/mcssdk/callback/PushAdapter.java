package com.heytap.mcssdk.callback;

/**
 * Stand-in for the Oppo push SDK: a PushCallback that ignores what it is not overridden for.
 */
public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int responseCode, String registerID) {
    }

    @Override
    public void onUnRegister(int responseCode) {
    }
}
