package com.dorvatia.love.common.thirdparty.partner;

import android.app.Activity;
import android.content.Intent;

import com.dorvatia.love.common.auth.login.step.PrimaryLoginStep;
import com.dorvatia.love.common.auth.login.step.SecondaryLoginStep;
import com.dorvatia.love.common.browser.BrowserHost;
import com.dorvatia.love.modul.user.step.LoginStep;

/**
 * Binding a partner account from a web page: the first partner is WeChat, the second QQ; each
 * runs the same authorization step as the login page, and its answer is posted the same way.
 */
public class PartnerHelper {

    private final BrowserHost host;
    private LoginStep current;

    public PartnerHelper(BrowserHost host) {
        this.host = host;
    }

    public void startFirstPartner() {
        Activity activity = host.getActivity();
        if (activity != null) {
            current = new PrimaryLoginStep(activity);
            current.start();
        }
    }

    public void startSecondPartner() {
        Activity activity = host.getActivity();
        if (activity != null) {
            current = new SecondaryLoginStep(activity);
            current.start();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        current = null;
    }
}
