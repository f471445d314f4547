/*
 * Keeps the current user's first- and second-recharge coupon lists in one shared instance, filled
 * by an asynchronous query and read by synchronous getters. loadCoupons sends the query, and its
 * callback splits the returned groups by type into the two lists. Every getter reads only the
 * first entry of a list and returns 0 when there is none, so results stay 0 until a load has
 * answered. The live room names at the end forward to the second-recharge getters or reload, and
 * refresh reloads only the second-recharge list.
 */
package com.dorvatia.love.modul.user.coupon;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.modul.user.entity.CouponEntity;
import com.dorvatia.love.modul.user.entity.GiftCouponEntity;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.List;

/**
 * 管理礼券使用
 */
public class CouponManager {
    /**
     * Set to the raw response on every answer; a type 3 query that comes back empty leaves it
     * null.
     */
    private List<GiftCouponEntity> giftCouponEntities;
    private List<CouponEntity> firstCoupons;//首充礼券
    private List<CouponEntity> secondCoupons;//二充礼券

    private CouponManager() {}

    /**
     * Returns the one instance, which the holder class creates the first time this is called.
     */
    public static CouponManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 加载礼券
     *
     * @param type 礼券类型（1:首充券	2:二充券）
     */
    public void loadCoupons(int type) {
        // Any type other than 1 or 2 is sent as 3, e.g. 0 or 5 both query type 3, which the
        // empty-result branch handles on its own.
        if (type != 1 && type != 2) {
            type = 3;
        }
        // A final copy of the mapped type, so the anonymous callback can read it.
        final int requestType = type;
        LiveApiRequests.queryGiftCoupons(type, new SafeApiCallback<List<GiftCouponEntity>>() {
            @Override
            public void handleData(List<GiftCouponEntity> data) {
                giftCouponEntities = data;
                if (data != null && !data.isEmpty()) {
                    // Each group sets the list for its own type; a later group of the same type
                    // overwrites an earlier one, and a type missing from the answer keeps its old
                    // list.
                    for (GiftCouponEntity entity : data) {
                        if (entity.getType() == 1) {//首充券
                            firstCoupons = entity.getList();
                        } else if (entity.getType() == 2) {
                            secondCoupons = entity.getList();
                        }
                    }
                } else {
                    // An empty or null answer clears only the list of the requested type; for type
                    // 3 both typed lists are kept.
                    if (requestType == 1) {
                        firstCoupons = null;
                    } else if (requestType == 2) {
                        secondCoupons = null;
                    } else if (requestType == 3) {
                        giftCouponEntities = null;
                    }
                }

            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<List<GiftCouponEntity>>> response) {
                // Logs the whole response at error level under the UserCoupon tag; the lists are
                // not touched.
                FxLogger.error("UserCoupon", response);
            }
        });
    }

    public void loadFirstCoupons() {
        loadCoupons(1);
    }

    public void loadSecondCoupons() {
        loadCoupons(2);
    }

    /**
     * 二充礼券id
     *
     * @return 二充礼券id，0即没有可用的二充礼券
     */
    public long getSecondCouponId() {
        // Only the first entry is used; a null list, an empty list or a null first entry all give
        // 0.
        if (secondCoupons != null && !secondCoupons.isEmpty()) {
            if (secondCoupons.get(0) != null) {
                return secondCoupons.get(0).getCouponId();
            }
        }
        return 0;
    }

    /**
     * 二充礼券适用的二充档位id
     *
     * @return 二充礼券适用的二充档位id，0即没有可用的二充礼券
     */
    public long getSecondCouponTypeId() {
        if (secondCoupons != null && !secondCoupons.isEmpty()) {
            if (secondCoupons.get(0) != null) {
                return secondCoupons.get(0).getCouponTypeId();
            }
        }
        return 0;
    }

    /**
     * True when the first second-recharge entry exists and its id is not 0, so an entry with id 0
     * counts as no coupon.
     */
    public boolean hasSecondCoupon() {
        return getSecondCouponId() != 0;
    }

    /**
     * 首充礼券适用的二充档位id
     *
     * @return 首充礼券适用的二充档位id，0即没有可用的首充礼券
     */
    public long getFirstCouponTypeId() {
        // Same first-entry rule as the second-recharge getters, applied to the first-recharge
        // list.
        if (firstCoupons != null && !firstCoupons.isEmpty()) {
            if (firstCoupons.get(0) != null) {
                return firstCoupons.get(0).getCouponTypeId();
            }
        }
        return 0;
    }

    /**
     * @return 可用二充礼券数量
     */
    public int getSecondCouponCount() {
        // Counts every entry, null ones included, so the count can be above 0 while
        // getSecondCouponId returns 0.
        if (secondCoupons == null) {
            return 0;
        } else {
            return secondCoupons.size();
        }
    }

    private static class InstanceHolder {
        private static CouponManager instance = new CouponManager();
    }

    // The names the live room pages use: the coupons they spend on the mic are the
    // second-recharge coupons.

    public int getCouponCount() {
        return getSecondCouponCount();
    }

    public boolean hasCoupon() {
        return hasSecondCoupon();
    }

    public boolean hasFreeMicCoupon() {
        return hasSecondCoupon();
    }

    public long getSelectedCouponId() {
        return getSecondCouponId();
    }

    public long getSelectedCouponType() {
        return getSecondCouponTypeId();
    }

    /**
     * Returns the same value as getSelectedCouponId.
     */
    public long getUserKey() {
        return getSecondCouponId();
    }

    /**
     * Returns the same value as getSelectedCouponType.
     */
    public long getSessionKey() {
        return getSecondCouponTypeId();
    }

    /**
     * Reloads the second-recharge list only; the first-recharge list keeps its last value.
     */
    public void refresh() {
        loadSecondCoupons();
    }
}
