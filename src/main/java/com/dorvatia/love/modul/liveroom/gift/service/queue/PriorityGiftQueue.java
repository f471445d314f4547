/*
 * Gift queue that can also report the level an item would use.
 */
package com.dorvatia.love.modul.liveroom.gift.service.queue;

public interface PriorityGiftQueue extends GiftQueue {
    int priority(GiftQueueItem giftItem);
}
