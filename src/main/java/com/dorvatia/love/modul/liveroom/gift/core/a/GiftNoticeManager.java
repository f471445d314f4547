/*
 * Declares the queue operations for floating gift notices: a capacity check, lookup, queuing,
 * merging repeat sends, moving a notice to playing, removal, and attaching a dispatcher.
 */
package com.dorvatia.love.modul.liveroom.gift.core.a;

import com.dorvatia.love.modul.liveroom.gift.core.a.a.GiftNotice;

/**
 * 飘屏队列管理，对队列中飘屏进行增，删，改操作
 */
public interface GiftNoticeManager {

    boolean isFull();

    boolean contains(GiftNotice giftNotice);

    void addPending(GiftNotice giftNotice);

    void merge(GiftNotice giftNotice);

    void activate(GiftNotice giftNotice);

    void remove(GiftNotice giftNotice);

    //设置分发器
    void setDispatcher(NoticeQueueHost dispatcher);
}
