/*
 * Receives WeChat payment results and rebroadcasts them as PayEvent posts on the default EventBus.
 * onCreate copies three request extras into fields, creates the IWXAPI and lets it dispatch the
 * launching intent; onNewIntent repeats that dispatch for later intents. onResp ignores
 * non-payment responses and otherwise finishes after posting.
 */
package com.dorvatia.love.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvatia.love.modul.recharge.payment.PayEvent;
import com.dorvatia.love.modul.user.UserCallbacks;
import com.dorvatia.love.modul.user.session.UserSession;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    private String prepayJson = "";
    private String appType = "";
    private String payAuto = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null for a missing extra, so an absent extra replaces the
            // field's empty-string default with null.
            prepayJson = intent.getStringExtra("pay_req_json_str");
            appType = intent.getStringExtra("pay_app_type");
            payAuto = intent.getStringExtra("pay_auto");
        }
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Non-payment responses return before finish, so the activity stays open for them.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }

        // errCode 0 asks UserSession to ensure a login with no callback, then posts PayEvent(0).
        // -2 posts PayEvent(-2), and every other code collapses to PayEvent(-1).
        if (resp.errCode == 0) {
            UserSession.ensureLoggedIn((UserCallbacks.UserLoadCallback) null);
            EventBus.getDefault().post(new PayEvent(0));
        } else if (-2 == resp.errCode) {
            EventBus.getDefault().post(new PayEvent(-2));
        } else {
            EventBus.getDefault().post(new PayEvent(-1));
        }

        finish();
    }
}
