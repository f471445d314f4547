/*
 * Contract for sending a gift to a target, with results reported through the given callback;
 * special gifts go through a separate method.
 */
package com.dorvatia.love.modul.liveroom.gift.core.c;

import com.dorvatia.love.modul.liveroom.gift.agent.GiftAgentCallback;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;

public interface GiftSender {

	void sendGift(GiftDO gift, GiftTarget giftTarget, GiftAgentCallback callback);

	void sendSpecialGift(GiftDO gift, GiftTarget giftTarget, GiftAgentCallback callback);
}
