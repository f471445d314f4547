/*
 * Shows the wallet tab: the user's coin balance, a three-column grid of recharge amounts and a
 * two-column grid of payment channels, and starts a recharge through PayPresenter when the
 * recharge button is tapped. onCreateView builds the views, shows the balance and asks
 * GiftCoinManager to refresh it. startRecharge reads both adapters' selections and hands them to
 * the presenter, which reports back through the RechargeCallbacks.PayCallback methods. On success
 * the returned amount is turned into coins and shown in a reused dialog whose dismissal refreshes
 * the balance again; on a failure detail a toast is shown, and for one result code the pending
 * order is cancelled. A RatioEvent re-renders the balance text.
 */
package com.dorvatia.love.modul.me.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.FixGridLayoutManager;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.event.RatioEvent;
import com.dorvatia.love.modul.liveroom.gift.service.GiftCoinManager;
import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;
import com.dorvatia.love.modul.me.adapter.CoinAdapter;
import com.dorvatia.love.modul.me.adapter.PayTypeAdapter;
import com.dorvatia.love.modul.recharge.RechargeCallbacks;
import com.dorvatia.love.modul.recharge.presenter.PayPresenter;
import com.dorvatia.love.modul.recharge.payment.ActivityResult;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.utils.NumberUtils;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 钱包Fragment，用于定义钱包相关业务
 **/
public class WalletFragment extends MainTabFragment implements View.OnClickListener, RechargeCallbacks.PayCallback {

    private RecyclerView coinRecycler;//代表充值的recyclerview
    private CoinAdapter coinAdapter;//用于填充coinRecycler
    private RecyclerView payTypeRecycler;//代表充值通道Recyclerview
    private PayTypeAdapter payTypeAdapter;//用于填充payTypeRecycler
    /**
     * Stays null until the first recharge tap, when startRecharge creates it; later taps reuse the
     * same instance.
     */
    private PayPresenter rechargePresenter;//代表充值的P层，用于提供充值的支付方法

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_wallet_fragment, container, false);
        // Must run before updateCoinText, because coinTextView is only assigned here and
        // updateCoinText does nothing while it is null.
        initViews(view);//初始化视图
        updateCoinText();
        GiftCoinManager.getInstance().refreshCoin();
        EventReporter.onEvent("qs_mywallet_page_show");//添加事件
        return view;
    }

    /**
     * 初始化视图等
     **/
    private TextView coinTextView;//代表充值的金币

    public void initViews(View view){
        coinTextView = view.findViewById(R.id.cp_wallet_coin_tv);
        //添加充值监听事件
        View recharge = view.findViewById(R.id.cp_wallet_recharge_tv);
        recharge.setOnClickListener(this);

        //实例化金币充值的Recyclerview
        coinRecycler = view.findViewById(R.id.cp_wallet_choice_coin_rv);
        //布局管理
        FixGridLayoutManager manager = new FixGridLayoutManager(getContext(), 3, FixGridLayoutManager.VERTICAL, false);
        manager.setTag("WalletActivity_coin");
        coinRecycler.setLayoutManager(manager);
        //添加适配器
        coinAdapter = new CoinAdapter(getContext());
        // Presets the amount and channel selections to 10 and 2, so a recharge tap works even if
        // the user picks nothing.
        coinAdapter.setSelectedAmount(10);
        coinRecycler.setAdapter(coinAdapter);
        //实例化充值通道Recyclerview
        payTypeRecycler = view.findViewById(R.id.cp_wallet_choice_paytype_rv);
        FixGridLayoutManager payTypeManager = new FixGridLayoutManager(getContext(), 2, FixGridLayoutManager.VERTICAL, false);
        payTypeManager.setTag("WalletActivity_pay");
        payTypeRecycler.setLayoutManager(payTypeManager);
        payTypeAdapter = new PayTypeAdapter(getContext());
        payTypeAdapter.setSelectedType(2);
        payTypeRecycler.setAdapter(payTypeAdapter);

        View rechargeProtocolTv = view.findViewById(R.id.cp_wallet_recharge_protocol_tv);
        rechargeProtocolTv.setOnClickListener(this);
    }

    private void updateCoinText() {
        if (coinTextView != null) {
            // Shows the value of UserSession.getLatitude() formatted by NumberUtils.formatDouble;
            // it is called again from onEventMainThread.
            coinTextView.setText(NumberUtils.formatDouble(UserSession.getLatitude()));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_wallet_recharge_tv:
                //点击充值按钮
                startRecharge();
                break;
            case R.id.cp_wallet_recharge_protocol_tv:
                //点击充值协议
                AppHelper.openBrowserWithMore(getActivity(), ApiEndpoints.RECHARGE_URL, false);
                break;
        }
    }
    /**
     * 开始充值
     **/
    private void startRecharge() {
        // The adapters are created in initViews, so a click that arrives before the view exists is
        // ignored.
        if (coinAdapter == null || payTypeAdapter == null) {
            return;
        }
        // A logged-out user is sent to the login screen and no presenter is created.
        if (!UserSession.isLoggedIn()) {
            AppHelper.showLogin(getActivity());
            return;
        }
        if (rechargePresenter == null) {
            rechargePresenter = new PayPresenter(getActivity(), this);
        }
        int payType = payTypeAdapter.getSelectedType();
        // Needs the adapter's selected value to be a numeric string, because it is parsed as a
        // double and passed on as the amount.
        double valueInYuan = Double.parseDouble(coinAdapter.getSelectedValue());
        HashMap<String, String> map = new HashMap<>();
        map.put("token", UserSession.getUserSig());
        map.put("appId", String.valueOf(3130));
        // The result comes back asynchronously through onPaySucceeded or onPayResultDetail on this
        // fragment.
        rechargePresenter.pay(payType, valueInYuan, map);
    }

    @Override
    public void onPayStarted(int payType, String payWayCode) {

    }

    @Override
    public void onPaySucceeded(int payType, String addNum) {
        // Callbacks can arrive after the user has left the screen, and the dialog needs a live
        // activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // For example, "12.0" becomes 1200, so the dialog shows "1200金币". If parsing fails the
        // text is "0金币", which is not empty, so the dialog still appears.
        int amount = parseCoinAmount(addNum);
        showSuccessDialog(amount + "金币");//得到返回的金币，并予以展示

        // Only pay types 1 and 2 post an ActivityResult, with codes 30 and 38 respectively; any
        // other type posts nothing.
        if (payType == 1) {
            EventBus.getDefault().post(new ActivityResult(30, null));
        } else if (payType == 2) {
            EventBus.getDefault().post(new ActivityResult(38, null));
        }
    }

    /**
     * 充值成功后的弹窗
     **/
    private Dialog successDialog;

    /**
     * Built only on the first call and kept in successDialog; later calls only replace the coin
     * text and show it again.
     */
    private void showSuccessDialog(final String coin) {
        if (TextUtils.isEmpty(coin)) {
            return;
        }
        // 充值成功弹窗
        if (successDialog == null) {
            successDialog = new Dialog(getActivity(), R.style.fa_Dorvatia_Custom_Dialog);
            View container = LayoutInflater.from(getActivity()).inflate(R.layout.cp_recharge_success_dialog_layout, null);
            final Window window = successDialog.getWindow();
            window.setWindowAnimations(R.style.fa_dialog_show_fade);
            window.getDecorView().setPadding(0, 0, 0, 0);
            //      set location and size
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Fixes the dialog width at 275dp converted to pixels, while the height wraps its
            // content.
            wlp.width = SystemUtils.dpToPx(getActivity(), 275.0F);
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
            successDialog.setContentView(container);
            successDialog.setCancelable(true);
            successDialog.findViewById(R.id.cp_recharge_success_ok_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    successDialog.dismiss();
                }
            });
            successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The coin refresh is skipped once the hosting activity is finishing, so
                    // dismissing during teardown does no network work.
                    if (isFinishingActivity()) {
                        return;
                    }

                    //刷新金币
                    GiftCoinManager.getInstance().refreshCoin();
                }
            });
        }

        ((TextView) successDialog.findViewById(R.id.cp_recharge_success_coin_tv)).setText(coin);//设置UI
        successDialog.show();//展示成功弹窗
    }

    @Override
    public void onPayResultDetail(int payType, String payWayCode, Integer resultCode, String failCode, String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // 显示充值失败
        ToastUtils.showShort(getActivity(), message);
        // The cancel request is sent only when the presenter still holds payInfo with a non-empty
        // rechargeOrderId. It passes that order's id and time.
        if (resultCode == 600002) {
            if (rechargePresenter != null && rechargePresenter.payInfo != null
                    && !TextUtils.isEmpty(rechargePresenter.payInfo.rechargeOrderId)) {
                // Sent without a callback, so its outcome is not reported and the screen does not
                // change.
                FxHttpClient.getClientWithInterceptors().getClientWithVerify()
                        .setUrl(ApiEndpoints.RECHARGE_CANCEL.getUrl())
                        .addParam("orderId", rechargePresenter.payInfo.rechargeOrderId)
                        .addParam("orderTime", rechargePresenter.payInfo.orderTime)
                        .execute((ResponseCallback) null);
            }
        }
    }

    @Override
    public void onPayFailed(int payType, String payWayCode, Integer resultCode, String failCode) {

    }

    /**
     * 解析返回的金额（去掉".0"），换算为金币数（乘以100），解析失败时为0
     **/
    public int parseCoinAmount(String coin) {
        int coinNum = 0;
        try {
            if (!TextUtils.isEmpty(coin)) {
                // Strips ".0" before parsing because Integer.parseInt rejects decimal strings. A
                // value such as "12.5" still throws, is logged, and leaves coinNum at 0.
                coinNum = Integer.parseInt(coin.replace(".0","") );
            }
        } catch (NumberFormatException e) {
            FxLogger.error(e.toString(), e);
        }
        // Multiplies the parsed amount by 100 to get coins; a null or empty input returns 0.
        return coinNum * 100;
    }

    /**
     * 收到事件后刷新金币显示
     **/
    public void onEventMainThread(RatioEvent event) {
        // Skips the update while the activity is finishing, so coinTextView is not touched during
        // teardown.
        if (isFinishingActivity()) {
            return;
        }
        updateCoinText();
    }
}
