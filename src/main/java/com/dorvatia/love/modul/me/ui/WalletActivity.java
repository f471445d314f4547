/*
 * Wallet screen for a signed-in user. It shows a balance, a three-column grid of recharge amounts
 * and a two-column grid of payment types, and starts a payment through a PayPresenter that reports
 * back through the RechargeCallbacks.PayCallback methods. A successful payment shows a reused
 * success dialog with the amount in coins and posts an ActivityResult event for the payment type;
 * closing the dialog refreshes GiftCoinManager's coins. A result with code 600002 sends a cancel
 * request for the pending order. The balance text is re-read on open and on each RatioEvent.
 */
package com.dorvatia.love.modul.me.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.FixGridLayoutManager;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.event.RatioEvent;
import com.dorvatia.love.modul.liveroom.gift.service.GiftCoinManager;
import com.dorvatia.love.modul.me.adapter.CoinAdapter;
import com.dorvatia.love.modul.me.adapter.PayTypeAdapter;
import com.dorvatia.love.modul.recharge.RechargeCallbacks;
import com.dorvatia.love.modul.recharge.payment.ActivityResult;
import com.dorvatia.love.modul.recharge.presenter.PayPresenter;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.service.NetResultCallback;
import com.zaltatro.dorvatia.core.common.utils.NumberUtils;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 钱包 Activity
 */
public class WalletActivity extends BaseUIActivity implements View.OnClickListener,
        RechargeCallbacks.PayCallback {
    /**
     * Created on the first recharge tap, reused after that, and released in onDestroy.
     */
    private PayPresenter rechargeHelper;

    private TextView coinText;
    private CoinAdapter coinAdapter;
    private PayTypeAdapter payTypeAdapter;
    private Dialog successDialog;
    private RecyclerView coinRecycler;
    private RecyclerView payTypeRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once for signed-out users, before any view or request is set up, so the views
        // and adapters stay null in that case.
        if (!UserSession.isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.cp_wallet_activity);

        setTopBarTitle("我的钱包");

        // Despite its name, showError binds the views and builds both grids; refreshBalance relies
        // on the coinText it sets.
        showError();

        refreshBalance();
        GiftCoinManager.getInstance().refreshCoin();

        EventReporter.onEvent("qs_mywallet_page_show");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rechargeHelper != null) {
            rechargeHelper.release();
        }

        // A dialog still showing is dismissed so it does not outlive the activity.
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
    }

    private void showError() {
        coinText = (TextView) findView(R.id.cp_wallet_coin_tv);

        findViewWithClick(R.id.cp_wallet_recharge_tv, this);

        // 中间充值
        coinRecycler = (RecyclerView) findView(R.id.cp_wallet_choice_coin_rv);
        FixGridLayoutManager layoutManager = new FixGridLayoutManager(this, 3,
                GridLayoutManager.VERTICAL, false);
        layoutManager.setPageName("WalletActivity_coin");
        coinRecycler.setLayoutManager(layoutManager);
        coinAdapter = new CoinAdapter(this);
        // Amount 10 and pay type 2 start selected, so a recharge tap with no choice made uses
        // them.
        coinAdapter.setSelectedAmount(10);
        coinRecycler.setAdapter(coinAdapter);

        // 充值方式
        payTypeRecycler = (RecyclerView) findView(R.id.cp_wallet_choice_paytype_rv);
        FixGridLayoutManager paylayoutManager = new FixGridLayoutManager(this, 2,
                GridLayoutManager.VERTICAL, false);
        paylayoutManager.setPageName("WalletActivity_pay");
        payTypeRecycler.setLayoutManager(paylayoutManager);
        payTypeAdapter = new PayTypeAdapter(this);
        payTypeAdapter.setSelectedType(2);
        payTypeRecycler.setAdapter(payTypeAdapter);

        findViewWithClick(R.id.cp_wallet_recharge_protocol_tv, this);
    }

    private void refreshBalance() {
        if (coinText != null) {
            // Formats the double from UserSession.getLatitude into the balance text.
            coinText.setText(NumberUtils.formatDouble(UserSession.getLatitude()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_wallet_recharge_tv:
                submitRecharge();
                break;
            case R.id.cp_wallet_recharge_protocol_tv:
                AppHelper.openBrowserWithSource(asActivity(), ApiEndpoints.RECHARGE_URL, false);
                break;
        }
    }

    private void submitRecharge() {
        if (null == coinAdapter || null == payTypeAdapter) {
            return;
        }
        // Sign-in is checked again at tap time; a signed-out user gets the login screen instead of
        // a payment.
        if (!UserSession.isLoggedIn()) {
            AppHelper.showLogin(this);
            return;
        }

        if (rechargeHelper == null) {
            rechargeHelper = new PayPresenter(this, this);
        }

        int payType = payTypeAdapter.getSelectedType();
        // The selected amount is held as a string and must parse as a double, or parseDouble
        // throws NumberFormatException.
        double needPay = Double.parseDouble(coinAdapter.getSelectedValue());

        HashMap<String, String> params = new HashMap();
        params.put("token", UserSession.getUserSig());
        // The user's token and a fixed app id go with every payment request.
        params.put("appId", String.valueOf(3130));
        rechargeHelper.pay(payType, needPay, params);
    }

    @Override
    public void onPaySucceeded(int payType, String mountStr) {
        // Results that arrive after the activity started finishing are dropped.
        if (null == asActivity() || asActivity().isFinishing()) {
            return;
        }
        // The amount string goes through parseCoinCents, so "12.0" is shown as "1200金币".
        showSuccessDialog(parseCoinCents(mountStr) + "金币");
        // Payment type 1 posts ActivityResult code 30 and type 2 posts 38; other types post
        // nothing.
        if (payType == 1) {
            EventBus.getDefault().post(new ActivityResult(30, null));
        } else if (payType == 2) {
            EventBus.getDefault().post(new ActivityResult(38, null));
        }
    }

    private void showSuccessDialog(String coin) {
        if (TextUtils.isEmpty(coin)) {
            return;
        }
        // The dialog is built once and reused; later calls only update the coin text and show it
        // again.
        if (successDialog == null) {
            successDialog = new Dialog(asActivity(), R.style.fa_Dorvatia_Custom_Dialog);
            View view = LayoutInflater.from(asActivity()).inflate(R.layout.cp_recharge_success_dialog_layout, null);
            Window window = successDialog.getWindow();
            window.setWindowAnimations(R.style.fa_dialog_show_fade);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Fixed width of 275dp and content height, with the decor padding removed so the
            // layout fills that width.
            lp.width = SystemUtils.dpToPx(asActivity(), 275.0F);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            successDialog.setContentView(view);
            successDialog.setCancelable(true);
            successDialog.findViewById(R.id.cp_recharge_success_ok_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    successDialog.dismiss();
                }
            });

            successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing the dialog refreshes the coin count unless the activity is already
                    // going away.
                    if (isDestroyedOrFinishing()) return;
                    GiftCoinManager.getInstance().refreshCoin();
                }
            });
        }
        TextView tv = (TextView) successDialog.findViewById(R.id.cp_recharge_success_coin_tv);
        tv.setText(coin);
        successDialog.show();
    }

    @Override
    public void onPayResultDetail(int checkoutId, String orderId, Integer retCode, String retMsg, String retExpMsg) {
        if (null == asActivity() || asActivity().isFinishing()) {
            return;
        }
        // retExpMsg is shown as a toast for every result, before the code is checked.
        ToastUtils.showShort(this, retExpMsg);
        // For code 600002 with a known order id, the pending recharge order is cancelled using its
        // id and order time. The null callback means the reply is not handled.
        if (retCode.intValue() == 600002 && rechargeHelper != null && rechargeHelper.payInfo != null && !TextUtils.isEmpty(rechargeHelper.payInfo.rechargeOrderId)) {
            FxHttpClient.getClientWithInterceptors().newRequest()
                    .url(ApiEndpoints.RECHARGE_CANCEL.getUrl())
                    .param("orderId", rechargeHelper.payInfo.rechargeOrderId)
                    .param("orderTime", rechargeHelper.payInfo.orderTime)
                    .execute((NetResultCallback) null);
        }

    }

    @Override
    public void onPayStarted(int checkoutType, String orderId) {
    }

    @Override
    public void onPayFailed(int checkoutType, String orderId, Integer retCode, String retMsg) {

    }

    public int parseCoinCents(String mountStr) {
        int coin = 0;
        try {
            if (!TextUtils.isEmpty(mountStr)) {
                // Strips ".0" and parses an int, so "12.0" becomes 12 and 1200 is returned. Empty
                // or null input gives 0, and unparseable text is logged and gives 0.
                coin = Integer.parseInt(mountStr.replace(".0", ""));
            }
        } catch (NumberFormatException e) {
            FxLogger.error(e.toString(), e);
        }
        return coin * 100;
    }

    /**
     * greenrobot EventBus calls onEventMainThread handlers on the main thread for posted events of
     * the parameter's type; a RatioEvent here re-reads the balance unless the activity is closing.
     */
    public void onEventMainThread(RatioEvent event) {
        if (isDestroyedOrFinishing()) return;
        refreshBalance();
    }
}
