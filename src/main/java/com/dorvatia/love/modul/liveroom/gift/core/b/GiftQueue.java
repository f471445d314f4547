/*
 * Keeps the gift notices now shown in a list and removes each one after a delay that grows with
 * its combo count. playNotice adds an item, reports it through sendMessage with code 11 and arms a
 * timer on a main-thread handler. updateNotice folds a repeat into the matching item and restarts
 * its timer. When the timer fires, or stopNotice finds a match, removeItem cancels the timer,
 * drops the item and reports code 13.
 */
package com.dorvatia.love.modul.liveroom.gift.core.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.service.common.MessageHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GiftQueue extends AbstractRenderCore {

	/**
	 * Bound to the main looper, so expired items are removed on the UI thread; each message
	 * carries the item to drop in obj.
	 */
	private class QueueHandler extends Handler {

		public QueueHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			AnimationItem animationItem = (AnimationItem) msg.obj;
			removeItem(animationItem);
		}

	}

	private Handler handler = new QueueHandler(Looper.getMainLooper());
	private AnimationPlayer listener;
	/**
	 * Copy-on-write, so getActiveNotices can return the live list and findSameItem can iterate
	 * while items are added or removed.
	 */
	private List<AnimationItem> queue = new CopyOnWriteArrayList<AnimationItem>();

	public GiftQueue(MessageHandler messageHandler) {
		super(messageHandler);
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	@Override
	public boolean isActive(AnimationItem item) {
		return findSameItem(item) != null;
	}

	@Override
	public boolean updateNotice(AnimationItem item) {
		if (item == null) {
			return false;
		}
		AnimationItem animationItem = findSameItem(item);
		if (animationItem != null) {
			animationItem.mergeFrom(item);
			// Rescheduling restarts the delay with the merged combo count, so a notice stays up
			// while repeats keep arriving.
			scheduleItem(animationItem);
			return true;
		}
		return false;
	}

	@Override
	public List<AnimationItem> getActiveNotices() {
		return queue;
	}

	@Override
	public void playNotice(AnimationItem item) {
		if (item == null) {
			return;
		}
		queue.add(item);
		sendMessage(11, item);
		scheduleItem(item);
	}

	@Override
	public void stopNotice(AnimationItem item) {
		AnimationItem animationItem = findSameItem(item);
		if (animationItem != null) {
			removeItem(animationItem);
		}
	}


	@Override
	public void registerAnimation(AnimationPlayer listener, int type) {
		this.listener = listener;
	}


	private void removeItem(AnimationItem item) {
		if (item == null) {
			return;
		}

		// Cancelling first matters when removal comes from stopNotice; otherwise the pending
		// message would later call removeItem again and report code 13 a second time.
		cancelScheduled(item);
		queue.remove(item);
		sendMessage(13, item);
	}

	protected AnimationItem findSameItem(AnimationItem item) {
		if (queue.isEmpty() || item == null)
			return null;
		for (AnimationItem animationItem : queue) {
			if (animationItem.isSameGift(item)) {
				// A match needs the same gift, and then either both combo ids are empty or
				// isSameAnimation accepts the pair.
				if ((TextUtils.isEmpty(animationItem.getComboId()) && TextUtils.isEmpty(item.getComboId())) ||
						isSameAnimation(animationItem, item)) {
					return animationItem;
				}
			}
		}
		return null;
	}

	private void scheduleItem(@NonNull AnimationItem item) {
		// Pending messages are found by their what code, so this also drops one for another item
		// whose key collides with this one.
		cancelScheduled(item);
		int key = computeKey(item);
		Message message = Message.obtain();
		message.what = key;
		message.obj = item;
		handler.sendMessageDelayed(message, delayFor(item.getCombo()));
	}

	private void cancelScheduled(AnimationItem item) {
		int key = computeKey(item);
		handler.removeMessages(key);
	}

	// Message key built from sender, receiver, gift and combo id
	private int computeKey(AnimationItem item) {
		// Example: fromId 1, toId 2, giftid 3 and an empty comboId give 1, then 33, then 1026,
		// then 31806. A null item or gift gives 0.
		int key = 0;
		if (item == null || item.getGift() == null) {
			return key;
		}
		GiftDO gift = item.getGift();
		key = 31 * key + (int) (gift.fromId ^ (gift.fromId >>> 32));
		key = 31 * key + (int) (gift.toId ^ (gift.toId >>> 32));
		key = 31 * key + gift.giftid;
		key = 31 * key + (!TextUtils.isEmpty(gift.comboId) ? gift.comboId.hashCode() : 0);
		return key;
	}

	/**
	 * Combo 2 to 5 gives that many seconds, so 3 gives 3000 ms; anything else, including 0, 1 or
	 * 6, gives 1000 ms.
	 */
	private long delayFor(int combo) {
		long delay = 1000;
		if (combo == 2) {
			return 2000;
		} else if (combo == 3) {
			return 3000;
		} else if (combo == 4) {
			return 4000;
		} else if (combo == 5) {
			return 5000;
		}
		return delay;
	}
}
