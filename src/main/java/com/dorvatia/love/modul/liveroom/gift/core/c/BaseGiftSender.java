/*
 * Shared handling of the server's reply to a gift send, used by concrete senders. createCallback
 * returns a SendCallback whose methods, guarded by isInvalid, notify the GiftAgentCallback and
 * react to the result. On success it posts count and sent events, relays the gift message and
 * records the amount; on a network error or failure it shows a toast.
 */
package com.dorvatia.love.modul.liveroom.gift.core.c;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.modul.liveroom.event.CountEvent;
import com.dorvatia.love.modul.liveroom.event.GiftSentEvent;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftAgentCallback;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;
import com.dorvatia.love.modul.liveroom.entity.GiftSendParams;
import com.dorvatia.love.modul.liveroom.giftanim.RecentItems;

import de.greenrobot.event.EventBus;

/**
 * Base implementation for creating Gift Sender.
 */
public abstract class BaseGiftSender implements GiftSender {


	protected Activity activity;

	public BaseGiftSender(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The callback captures the gift, target and agent callback, so every reply method refers to
	 * the request it came from.
	 */
	protected SendCallback createCallback(final GiftDO gift, final GiftAgentCallback callback, final GiftTarget target) {
		return new SendCallback(gift.giftid) {
			@Override
			public void onSuccess(String json) {
				if (isInvalid()) {
					return;
				}
				if (callback != null) {
					callback.onGiftSending(gift);
				}
				CountEvent countEvent = new CountEvent(1);
				EventBus.getDefault().post(countEvent);

				GiftSendParams params = new GiftSendParams(gift.giftid, gift.price, false, gift.gift.imageTrans);
				EventBus.getDefault().post(new GiftSentEvent(target, params, gift.num, false, gift.allinSelected));

				// giftId was set from gift.giftid when the callback was built; giftId is public,
				// and the message is relayed only while the two still match.
				if (gift.giftid == giftId) {
					com.dorvatia.love.modul.liveroom.giftanim.GiftSender.sendGiftMessage(target, gift.gift, gift.num, (int) gift.roomId);
				}
				recordGiftCount(Integer.valueOf(gift.num), gift.allinSelected);
			}

			@Override
			public void onNetworkError() {
				if (isInvalid()) {
					return;
				}
				// A network error reports onGiftSent after the toast, just as a failed send does
				// in onSendFailed.
				ToastUtils.showShort(activity, activity.getString(R.string.fa_no_network_tip_toast));
				if (callback != null) {
					callback.onGiftSent(gift);
				}
			}

			@Override
			public void onFail(Integer code, String message) {
				onSendFailed(gift, callback, message);
			}

			// onFinish reports onGiftFailed to the agent callback, apart from the success and
			// error paths above.
			@Override
			public void onFinish() {
				if (isInvalid()) {
					return;
				}
				if (callback != null) {
					callback.onGiftFailed(gift);
				}
			}

		};
	}

	/**
	 * The isInvalid guard here also covers onFail, which calls this method without its own check.
	 */
	protected void onSendFailed(final GiftDO gift, final GiftAgentCallback callback, String message) {
		if (isInvalid()) {
			return;
		}
		if (callback != null) {
			callback.onGiftSent(gift);
		}
		// An empty server message is replaced by the generic failure text; a message that contains
		// the fixed phrase is then swapped for a fixed reply.
		if (TextUtils.isEmpty(message)) {
			message = activity.getString(R.string.fa_liveroom_gift_send_gift_fail);
		}
		if (message.contains("你的操作太快了")) {
			message = "客官请慢点";
		}
		ToastUtils.showShort(activity, message);
	}

	/**
	 * Example: num 10 records 10 and num 1 records nothing. With allinSelected, -1 is recorded
	 * even for num 1, because the flag is checked first.
	 */
	protected void recordGiftCount(Integer giftCount, boolean allinSelected) {
		if (allinSelected) {
			giftCount = -1;
		}

		if (giftCount == 1) {
			return;
		}

		RecentItems.getInstance().addRecent(giftCount);
	}

	/**
	 * A missing or finishing activity makes each callback method return at once, so no toast or
	 * callback reaches a closing screen.
	 */
	protected boolean isInvalid() {
		return activity == null || activity.isFinishing();
	}

	protected abstract class SendCallback extends ResponseCallbacks.BaseCallback {

		public int giftId;

		public SendCallback(int giftId) {
			this.giftId = giftId;
		}
	}
}
