/*
 * Two-level gift queue: the user's own gifts take level 1, which is drained first and capped only
 * at Integer.MAX_VALUE. Everything else, including null items or gifts, takes level 2, capped at
 * 1000 with the oldest evicted on overflow.
 */
package com.dorvatia.love.modul.liveroom.gift.service.queue;

import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;

public class BasicGiftQueue extends AbstractGiftQueue {

    @Override
    protected int[] types() {
        return new int[]{
                1,
                2
        };
    }

    @Override
    public int priority(GiftQueueItem giftItem) {
        int priority = 2;
        if (giftItem != null && giftItem.getGift() != null) {
            GiftDO item = giftItem.getGift();
            // 如果是自己的礼物，设置权重最高
            if (item.isOwnGift()) priority = 1;
        }
        return priority;
    }

    @Override
    protected int capacityOf(int type) {
        if (type == 1) return Integer.MAX_VALUE;
        return 1000;
    }
}
