/*
 * Sends a WeChat pay request built from a server-provided WXPayInfo through the WeChat open SDK.
 * The constructor creates and registers the IWXAPI. pay copies the order fields into a fresh
 * PayReq and sends it, unless the installed WeChat reports a support level below the required
 * minimum, in which case it shows a toast instead.
 */
package com.dorvatia.love.modul.recharge.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.recharge.entity.WXPayInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayer {

    protected IWXAPI api;
    protected PayReq payReq;
    private Activity activity;

    public WeChatPayer(Activity activity) {
        this.activity = activity;
        String APP_ID = "";
        api = WXAPIFactory.createWXAPI(activity, APP_ID,false);
        api.registerApp(APP_ID);
    }

    public void pay(WXPayInfo wxPayInfo) {
        fillPayReq(wxPayInfo);
        sendPayRequest();
    }

    private void fillPayReq(WXPayInfo wxPayInfo) {
        // A new PayReq per call, so fields from an earlier order never carry over.
        payReq = new PayReq();
        //微信分配的公众账号ID
        payReq.appId = wxPayInfo.appid;
        //微信支付分配的商户号
        payReq.partnerId = wxPayInfo.partnerid;
        //微信返回的支付交易会话ID
        payReq.prepayId = wxPayInfo.prepayid;
        // packageValue arrives already renamed by PayPresenter from the server's packageInfo key.
        payReq.packageValue = wxPayInfo.packageValue;
        //随机字符串
        payReq.nonceStr = wxPayInfo.noncestr;
        //时间戳
        payReq.timeStamp = wxPayInfo.timestamp;
        payReq.sign = wxPayInfo.sign;
    }

    private void sendPayRequest() {

        int supportAPI = api.getWXAppSupportAPI();

        // The support level is compared with a fixed minimum; below it, nothing is sent.
        if (supportAPI < 553779201) {
            // 微信未安装或版本不支持支付时提示
            if(activity!=null){
                // pay runs on the background thread started by PayPresenter.runInThread, so the
                // toast is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(R.string.fx_recharge_wechat_error_not_installed);
                    }
                });
            }
            return;
        }

        // The app is registered again with the order's appId before sending, so the request goes
        // out under the id the server returned.
        if (TextUtils.isEmpty(payReq.appId)) {
            api.registerApp("");
        } else {
            api.registerApp(payReq.appId);
        }
        api.sendReq(payReq);
    }

}
