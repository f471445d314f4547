package com.dorvatia.love.modul.liveroom.gift.core.a;

import com.dorvatia.love.modul.liveroom.gift.core.a.a.GiftNotice;

/**
 * 飘屏过期接口回调，监听飘屏过期
 */
public interface NoticeExpiryListener {

    /**
     * 飘屏生命结束
     *
     * @param giftNotice 礼物飘屏对象
     */
    void onNoticeExpired(GiftNotice giftNotice);
}
