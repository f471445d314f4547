package com.dorvatia.love.modul.liveroom.gift.core.a;

import com.dorvatia.love.modul.liveroom.gift.core.a.a.GiftNotice;

/**
 * 队列操作分发接口，监听飘屏过期，队列容量，管理在播队列
 */
public interface NoticeQueueHost {

    //更新礼物飘屏
    void onNoticeUpdated(GiftNotice giftNotice);

    //添加飘屏
    void onNoticeAdded(GiftNotice giftNotice, NoticeExpiryListener noticeCallback);

    //移除飘屏
    void onNoticeRemoved(GiftNotice giftNotice);

    //队列容量
    int getCapacity();
}
