/*
 * Loads the current account's wallet coupons into a WalletCouponView, reloading whenever the
 * coupon tab is selected. The request carries only the account id, so the page field is reset but
 * never sent. The callback hands the whole list to the view and then a timestamp.
 */
package com.dorvatia.love.modul.me.presenter;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.me.callback.WalletCouponView;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.WalletCouponEntity;

import java.util.List;

public class CouponListPresenter {

    private WalletCouponView view;
    private int page = 1;
    private boolean hasMore;

    public CouponListPresenter(WalletCouponView view) {
        this.view = view;
    }

    /**
     * The coupon tab was chosen: its coupons are loaded again.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            loadPage(true);
        }
    }

    public void loadPage(boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }


        // A non-refresh call sends nothing unless hasMore is true.
        if (!isRefresh && !hasMore) {
            return;
        }
        LiveApiRequests.queryWalletCoupons(UserSession.getAccountId(),couponCallback);
    }


    ResponseCallbacks.ResponseCallback<List<WalletCouponEntity>> couponCallback = new ResponseCallbacks.ResponseCallback<List<WalletCouponEntity>>() {
        @Override
        public void onSuccess(List<WalletCouponEntity> walletCouponEntities) {
            view.onCouponsLoaded(walletCouponEntities);
            view.onCouponUsed(System.currentTimeMillis());
        }

        // Server errors show a generic load-fail text; the error code and message received here
        // are not passed on.
        @Override
        public void onFail(Integer errcode, String msg) {
            view.onResult(false, 0, AppResources.getString(R.string.fa_common_loading_fail));
        }

        // A missing connection only shows a toast, and the view is not told.
        @Override
        public void onNetworkError() {
            ToastUtils.showShort("当前没有网络");
        }
    };
}
