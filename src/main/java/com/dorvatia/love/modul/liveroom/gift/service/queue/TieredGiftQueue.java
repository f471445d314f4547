/*
 * Four-level gift queue drained from level 1 to level 4. Null items, or items with a null gift,
 * fall to level 4. Level 1 is uncapped, while every other level holds at most 1000 items.
 */
package com.dorvatia.love.modul.liveroom.gift.service.queue;

import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;

public class TieredGiftQueue extends AbstractGiftQueue {

    @Override
    protected int[] types() {
        return new int[]{
                1,
                2,
                3,
                4
        };
    }

    @Override
    public int priority(GiftQueueItem giftItem) {
        int priority = 4;

        if (giftItem != null && giftItem.getGift() != null) {
            GiftDO item = giftItem.getGift();
            // 如果是自己的礼物，设置权重最高
            if (item.isOwnGift()) priority = 1;
            // 动画id为10010000的礼物，权重次之
            else if (item.animationId == 10010000)
                priority = 2;
        }
        return priority;
    }

    @Override
    protected int capacityOf(int type) {
        if (type == 1) return Integer.MAX_VALUE;
        return 1000;
    }
}
