/*
 * Wraps one gift notice for display, copying its animation id, remaining count and combo from the
 * gift and collecting its request numbers. mergeFrom folds a later notice for the same gift into
 * this one, summing counts and keeping the highest combo.
 */
package com.dorvatia.love.modul.liveroom.gift.core.b.a;

import android.text.TextUtils;

import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnimationItem {

	private GiftDO gift;
	private int animationId;

	private int remainCount;
	private int comboCount;


	private List<String> fxReqNos;

	private Object tag;

	public float startX;
	public float startY;

	public float[] positions;

	/**
	 * The gift must be non-null, because its fields are read at once.
	 */
	public AnimationItem(GiftDO gift) {
		this.gift = gift;
		this.animationId = gift.animationId;
		this.remainCount = gift.num;
		this.comboCount = gift.combo;
		addFxReqNo(gift.fxReqNo);
	}

	/**
	 * Null or empty numbers are skipped, and the list is created on the first real one, so it
	 * stays null for items that have none.
	 */
	private void addFxReqNo(String fxReqNo) {
		if (TextUtils.isEmpty(fxReqNo)) {
			return;
		}
		if (fxReqNos == null) {
			fxReqNos = new CopyOnWriteArrayList<String>();
		}
		fxReqNos.add(fxReqNo);
	}


	public GiftDO getGift() {
		return gift;
	}

	public String getComboId() {
		return gift.comboId;
	}

	public int getCombo() {
		return comboCount;
	}

	public int getAnimationId() {
		return animationId;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public boolean isSameGift(AnimationItem item) {
		return gift.isSameGift(item.gift);
	}


	/**
	 * Example: an item with count 5 and combo 2 that merges one with count 3 and combo 4 ends with
	 * count 8 and combo 4. The gift is replaced, but animationId keeps its first value.
	 */
	public void mergeFrom(AnimationItem item) {
		addRemainCount(item.getRemainCount());
		if (comboCount < item.getCombo()) {
			comboCount = item.getCombo();
		}
		gift = item.getGift();
		addFxReqNo(gift.fxReqNo);
	}

	/**
	 * Both count methods lock the item, so a read sees adds from other threads.
	 */
	public synchronized int getRemainCount() {
		return remainCount;
	}

	public synchronized void addRemainCount(int count) {
		this.remainCount += count;
	}


	@Override
	public String toString() {
		return "AnimationItem{" +
				"giftDO=" + gift +
				", id=" + animationId +
				", remainShowCount=" + remainCount +
				'}';
	}
}
