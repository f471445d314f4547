package com.dorvatia.love.modul.me.callback;

import com.dorvatia.love.modul.user.entity.WalletCouponEntity;

import java.util.List;

/**
 * The coupons page of the wallet: the loaded coupons, the time of the load, an error.
 */
public interface WalletCouponView {
    void onCouponsLoaded(List<WalletCouponEntity> coupons);

    void onResult(boolean success, Integer code, String msg);

    void onCouponUsed(long cid);
}
