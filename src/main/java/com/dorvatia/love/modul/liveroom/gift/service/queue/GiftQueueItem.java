/*
 * Wraps a gift with a merge key and folds later gifts with the same key into it according to the
 * gift's unique mode; mode 0 means the gift is not unique.
 */
package com.dorvatia.love.modul.liveroom.gift.service.queue;

import android.text.TextUtils;

import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;

public class GiftQueueItem {
    private String key;
    private GiftDO gift;

    public GiftQueueItem(GiftDO gift) {
        this.gift = gift;
        computeKey(gift);
    }

    private void computeKey(GiftDO gift) {
        // The key is queueId when that is non-empty, otherwise animationId as text; for example,
        // animationId 42 with no queueId gives key 42. The key is fixed at construction.
        if (!TextUtils.isEmpty(gift.queueId)) {
            key = gift.queueId;
        } else {
            key = String.valueOf(gift.animationId);
        }
    }

    public void merge(GiftQueueItem newItem) {
        if (!isUnique()) return;
        // Mode 1 replaces the gift with the newer one, mode 2 adds the counts (num 3 plus 2 gives
        // 5), and mode 3 keeps the larger combo.
        int mode = gift.getUniqueMode();
        if (mode == 1) {
            gift = newItem.getGift();
        } else if (mode == 2) {
            if (gift != null && newItem.getGift() != null) {
                GiftDO newGift = newItem.getGift();
                gift.num += newGift.num;
            }
        } else if (mode == 3) {
            if (gift != null && newItem.getGift() != null) {
                GiftDO newGift = newItem.getGift();
                if (newGift.combo > gift.combo) gift.combo = newGift.combo;
            }
        }
    }

    public GiftDO getGift() {
        return gift;
    }

    public String getKey() {
        return key;
    }

    public boolean isUnique() {
        return gift.getUniqueMode() != 0;
    }

    @Override
    public String toString() {
        return "QueueItem{" +
                "giftDO=" + gift +
                ", id=" + key +
                ", uniqueness=" + gift.getUniqueMode() +
                '}';
    }
}
