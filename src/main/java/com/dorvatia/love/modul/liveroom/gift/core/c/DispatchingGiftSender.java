/*
 * Implements GiftSender by forwarding each send to a sender chosen through resolveSender. That
 * sender is an HttpGiftSender, created on first use and then reused for every later gift from the
 * same activity.
 */
package com.dorvatia.love.modul.liveroom.gift.core.c;

import android.app.Activity;

import com.dorvatia.love.modul.liveroom.gift.agent.GiftAgentCallback;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;

public class DispatchingGiftSender implements GiftSender {

	private Activity activity;
	private GiftSender sender;

	public DispatchingGiftSender(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void sendGift(GiftDO gift, GiftTarget giftTarget, GiftAgentCallback callback) {
		GiftSender sender = resolveSender(gift);
		if (sender != null) {
			sender.sendGift(gift, giftTarget, callback);
		}
	}

	@Override
	public void sendSpecialGift(GiftDO gift, GiftTarget giftTarget, GiftAgentCallback callback) {
		GiftSender sender = resolveSender(gift);
		if (sender != null) {
			sender.sendSpecialGift(gift, giftTarget, callback);
		}
	}

	/**
	 * The gift argument is not consulted; the one sender is cached in the field after the first
	 * call.
	 */
	private GiftSender resolveSender(GiftDO gift) {
		if (sender == null) {
			sender = new HttpGiftSender(activity);
		}
		return sender;
	}
}
