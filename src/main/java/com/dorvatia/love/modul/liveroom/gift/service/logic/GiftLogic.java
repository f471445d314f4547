/*
 * Declares the live-room gift contract: two ways to hand a gift, its target and a callback to a
 * sender, one way to queue a received gift for display, and teardown.
 */
package com.dorvatia.love.modul.liveroom.gift.service.logic;

import com.dorvatia.love.modul.liveroom.gift.agent.GiftAgentCallback;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;
import com.dorvatia.love.modul.liveroom.gift.service.common.Service;

public interface GiftLogic extends Service    {
    void sendGift(GiftDO gift, GiftTarget target, GiftAgentCallback callback);

    void sendGiftDirect(GiftDO gift, GiftTarget target, GiftAgentCallback callback);

    void enqueueGift(GiftDO gift);

    @Override
    void destroy();
}
