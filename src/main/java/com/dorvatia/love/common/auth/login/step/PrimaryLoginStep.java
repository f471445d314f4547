/*
 * Starts a WeChat authorization request and reports only the failures that happen before WeChat
 * takes over: a missing WeChat app, with a message, or a send that WeChat refuses, with no
 * message.
 */
package com.dorvatia.love.common.auth.login.step;

import android.app.Activity;

import com.dorvatia.love.modul.user.step.LoginStep;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login: asks the WeChat app for an authorization. Its answer comes back through
 * WXEntryActivity, which posts the result (platform 36).
 */
public class PrimaryLoginStep extends LoginStep {
    private static final int PLATFORM_WECHAT = 36;

    public PrimaryLoginStep(Activity activity) {
        super(activity);
    }

    @Override
    public void start() {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Checked after registering and before building the request, so a missing app ends the
        // step with an error instead of doing nothing.
        if (!api.isWXAppInstalled()) {
            postLoginError(PLATFORM_WECHAT, "WeChat is not installed");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api.sendReq(req)) {
            postLoginError(PLATFORM_WECHAT, null);
        }
    }
}
