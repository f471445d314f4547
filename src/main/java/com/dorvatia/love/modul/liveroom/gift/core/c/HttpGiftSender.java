/*
 * Sends gifts to the server as HTTP POST requests and handles the reply through the callback built
 * by BaseGiftSender. Both methods send the same parameters and differ only in the endpoint,
 * SEND_GIFT or SEND_STORAGE_GIFT.
 */
package com.dorvatia.love.modul.liveroom.gift.core.c;

import android.app.Activity;

import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftAgentCallback;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;
import com.dorvatia.love.modul.utils.StringUtils;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;

public class HttpGiftSender extends BaseGiftSender {

	public HttpGiftSender(Activity activity) {
		super(activity);
	}

	@Override
	public void sendGift(final GiftDO gift, final GiftTarget target, final GiftAgentCallback callback) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("giftId", gift.giftid);
		params.put("num", gift.num);
		params.put("std_kid", gift.fromId);
		params.put("toKgId", gift.toId);
		params.put("anchorKgId", RoomState.getAnchorActor().kugouId);
		params.put("roomId", gift.roomId);
		params.put("ext", "");
		// A new UUID is generated for each call, so two sends of the same gift are separate
		// requests.
		params.put("uuid", StringUtils.generateUuid());
		params.put("sendType", 2);
		FxHttpClient.getClientWithInterceptors().method("POST")
				.url(ApiEndpoints.SEND_GIFT.getUrl())
				.params(params)
				.execute(createCallback(gift, callback, target));
	}

	@Override
	public void sendSpecialGift(final GiftDO gift, final GiftTarget target, final GiftAgentCallback callback) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("giftId", gift.giftid);
		params.put("num", gift.num);
		params.put("std_kid", gift.fromId);
		params.put("toKgId", gift.toId);
		params.put("anchorKgId", RoomState.getAnchorActor().kugouId);
		params.put("roomId", gift.roomId);
		params.put("ext", "");
		params.put("uuid", StringUtils.generateUuid());
		params.put("sendType", 2);
		// This call shares its parameter set with sendGift, so any change to those parameters must
		// be made in both methods.
		FxHttpClient.getClientWithInterceptors().method("POST")
				.url(ApiEndpoints.SEND_STORAGE_GIFT.getUrl())
				.params(params)
				.execute(createCallback(gift, callback, target));
	}
}
