/*
 * Runs one recharge: pay checks the activity, amount and login, rounds the amount to a whole
 * number, and hands off to the Alipay (type 1) or WeChat (type 2) path. Each path shows a blocking
 * loading dialog, asks the matching recharge class for an order, reports onPayStarted, then drives
 * the payment SDK on a new thread. Alipay's result string comes back through PayHandler; WeChat's
 * outcome arrives as a PayEvent through EventBus, which the constructor subscribes to. Both
 * endings map to onPaySucceeded or onPayResultDetail using the money field shared across calls,
 * and release must be called to unsubscribe and close the dialog.
 */
package com.dorvatia.love.modul.recharge.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.recharge.RechargeCallbacks;
import com.dorvatia.love.modul.recharge.entity.CPPayInfo;
import com.dorvatia.love.modul.recharge.entity.PayResult;
import com.dorvatia.love.modul.recharge.entity.WXPayInfo;
import com.dorvatia.love.modul.recharge.payment.PayEvent;
import com.dorvatia.love.modul.recharge.pay.AlipayRecharge;
import com.dorvatia.love.modul.recharge.pay.WeChatRecharge;
import com.dorvatia.love.modul.user.UserSession;
import com.google.gson.Gson;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * 发起支付宝或微信支付，并回调支付结果
 */
public class PayPresenter {

    private WeChatPayer wxPayer;
    private RechargeCallbacks.PayCallback listener;
    /**
     * Last order returned by the backend; cleared on an order error.
     */
    public CPPayInfo payInfo;
    /**
     * Created in the constructor, so it handles messages on that thread's looper; the no-argument
     * Handler constructor needs the thread to have one.
     */
    private PayHandler handler;
    private Dialog loadingDialog;
    private Activity activity;
    /**
     * Rounded amount string of the latest pay call; the result callbacks report it.
     */
    private String money;
    private long startTime;
    private int payType;

    public PayPresenter(Activity activity, RechargeCallbacks.PayCallback listener){
        this.activity = activity;
        this.listener = listener;
        this.handler = new PayHandler(this);

        // Subscribes for PayEvent; EventBus keeps the presenter until release unregisters it.
        EventBus.getDefault().register(this);
    }

    public void pay(int type, double money, Map<String, String> extraParams) {

        if (isActivityGone()) {
            return;
        }

        // Zero and negative amounts are rejected silently, with no callback.
        if(money<=0.0){
            return;
        }


        // Without a login the login screen opens and no order is made.
        if (!UserSession.isLoggedIn()) {
            //先登录
            AppHelper.showLogin(activity);
            return;
        }

        // payType is stored before dispatch; a type other than 1 or 2 is stored but starts no
        // payment.
        payType = type;
        // Both source and aid are the account id.
        String source = String.valueOf(UserSession.getAccountId());
        String aid = String.valueOf(UserSession.getAccountId());
        // Pattern "#" keeps no fraction digits and rounds half-even, so 12.6 becomes "13" and 2.5
        // becomes "2".
        DecimalFormat df = new DecimalFormat("#");
        String amount = df.format(money);
        this.money = amount;
        // 1: 支付宝, 2: 微信
        if(payType == 1){
            payAlipay(amount,source,aid,extraParams);
        }else if(payType == 2){
            payWechat(amount,source,aid, extraParams);
        }
    }

    private void payWechat(final String amount, String source, String aid, Map<String, String> extraParams) {
        // The dialog is non-cancelable, so it blocks the screen until a callback dismisses it.
        showLoading();
        WeChatRecharge wechat = new WeChatRecharge(activity);
        wechat.requestWeChatRecharge(source, aid, amount, extraParams, new WeChatRecharge.WeChatCallback() {
            @Override
            public void onSuccess(final CPPayInfo payInfo) {
                // If the activity is finishing, the order is dropped without any listener call.
                if (isActivityGone()) {
                    return;
                }

                PayPresenter.this.payInfo = payInfo;

                if(PayPresenter.this.listener!=null){
                    PayPresenter.this.listener.onPayStarted(2, amount);
                }

                // The JSON key packageInfo is renamed so Gson fills WXPayInfo.packageValue, which
                // WeChatPayer copies into PayReq.packageValue.
                payInfo.actionUrl = payInfo.actionUrl.replaceAll("packageInfo","packageValue");
                final WXPayInfo info = new Gson().fromJson(payInfo.actionUrl,WXPayInfo.class);

                dismissLoading();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(wxPayer == null){
                            // Created lazily on the background thread and reused for later WeChat
                            // payments by this presenter.
                            wxPayer = new WeChatPayer(activity);
                        }
                        wxPayer.pay(info);
                    }
                };
                // The payment outcome is handled in onEventMainThread when a PayEvent is posted.
                runInThread(runnable);
            }

            @Override
            public void onError(String msg, Integer errorCode, String errorDesc) {

                if (isActivityGone()) {
                    return;
                }

                PayPresenter.this.payInfo = null;
                dismissLoading();
                // The server message is shown only when it is non-empty and errorCode is 0;
                // otherwise the fallback toast is used.
                if(!TextUtils.isEmpty(msg) && errorCode!=null && errorCode == 0){
                    ToastUtils.showShort(activity, msg);
                }else{
                    ToastUtils.showShort(activity, "");
                }

                if(PayPresenter.this.listener!=null){
                    // The WeChat order error reports onPayFailed only, without onPayResultDetail.
                    listener.onPayFailed(2, amount, errorCode, errorDesc);
                }

            }
        });
    }

    private void payAlipay(final String amount, String source, String aid, Map<String, String> extraParams) {
        showLoading();
        AlipayRecharge alipay = new AlipayRecharge(activity);
        alipay.requestAlipayRecharge(source, aid, "" + amount, extraParams, new AlipayRecharge.AlipayCallback() {
            @Override
            public void onSuccess(final CPPayInfo payInfo) {
                if (isActivityGone()) {
                    return;
                }

                PayPresenter.this.payInfo = payInfo;

                if(PayPresenter.this.listener!=null){
                    PayPresenter.this.listener.onPayStarted(1, amount);
                }
                dismissLoading();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity may finish before the thread runs.
                        if (isActivityGone()) {
                            return;
                        }
                        PayTask alipay = new PayTask(activity);
                        // PayTask.pay blocks until the Alipay flow ends, hence the background
                        // thread; the result string is handed to the handler for processing on the
                        // handler's thread.
                        String result = alipay.pay(payInfo.actionUrl, true);

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                runInThread(runnable);
            }

            @Override
            public void onError(String msg, Integer errorCode, String aliPayErrDetail) {

                if (isActivityGone()) {
                    return;
                }

                PayPresenter.this.payInfo = null;
                dismissLoading();

                if(listener!=null){
                    // Alipay order errors report both onPayFailed and onPayResultDetail; the
                    // detail carries the server message only under the same errorCode 0 rule the
                    // WeChat path uses for its toast.
                    listener.onPayFailed(1, amount, errorCode, aliPayErrDetail);

                    if(!TextUtils.isEmpty(msg) && errorCode!=null && errorCode == 0){
                        listener.onPayResultDetail(1, amount, errorCode, aliPayErrDetail, msg);
                    }else{
                        listener.onPayResultDetail(1, amount, errorCode, aliPayErrDetail, "");
                    }
                }

            }
        });
    }

    /**
     * The what value that marks an Alipay result message.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Holds the presenter weakly for the checks, but the listener and money it reports come from
     * the enclosing presenter.
     */
    private class PayHandler extends Handler {
        WeakReference<PayPresenter> presenterRef;

        public PayHandler(PayPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            PayPresenter presenter = presenterRef.get();
            if (presenter == null || presenter.isActivityGone()) {
                return;
            }
            presenter.dismissLoading();

            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Success reports onPaySucceeded with route 1 and no detail callback.
                    notifyResult(1);
                } else {
                    String tips;
                    Integer errorCode;
                    String alipayError;
                    // Status 8000 maps to code 200000 with a pending tip; every other non-9000
                    // status is reported as a cancel with 600002.
                    if(TextUtils.equals(resultStatus,"8000")){
                        tips = "支付结果确认中";
                        errorCode = 200000;
                        alipayError = "";
                    }else{
                        tips = "用户取消了支付";
                        errorCode = 600002;
                        alipayError = "";
                    }
                    if(listener!=null){
                        listener.onPayResultDetail(1, money, errorCode, alipayError, tips);
                    }
                }
            }
        }
    }


    /**
     * EventBus calls methods with this name on the main thread. Code 0 is success, -2 is reported
     * as a cancel with 600002, and any other code as 200000 with no tip, matching the Alipay
     * mapping.
     */
    public void onEventMainThread(PayEvent event) {
        FxLogger.error("");
        if (isActivityGone()) {
            return;
        }
        if(event.code==0){
            notifyResult(2);
        }
        else if (-2 == event.code) {
            if (listener != null) {
                listener.onPayResultDetail(2, money, 600002, "", "用户取消了支付");
            }
        } else {
            if (listener != null) {
                listener.onPayResultDetail(2, money, 200000, "", "");
            }
        }
    }

    /**
     * startTime is reset at each SDK hand-off.
     */
    private void runInThread(Runnable runnable) {
        Thread tt = new Thread(runnable);
        startTime = System.currentTimeMillis();
        tt.start();
    }

    /**
     * Checked at the start of pay and of the order, handler and event callbacks, so no dialog,
     * toast or listener call runs against a finishing activity.
     */
    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // The first call builds a dialog that shows on build; later calls only reshow the same
        // instance.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogBuilder(activity, 0)
                    .setCancelable(false)
                    .setShowOnBuild(true).build();
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * route is the pay type: 1 for Alipay, 2 for WeChat.
     */
    private void notifyResult(int route) {
        if(this.listener!=null){
            this.listener.onPaySucceeded(route, money);
        }
    }

    /**
     * Must be called when the presenter is done; otherwise EventBus keeps a reference to it and
     * later PayEvents still reach it.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        dismissLoading();
    }
}
