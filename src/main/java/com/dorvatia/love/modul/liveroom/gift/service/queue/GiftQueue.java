/*
 * Queue contract for gift items, with a listener that implementations here call when capacity
 * pushes an item out.
 */
package com.dorvatia.love.modul.liveroom.gift.service.queue;

/**
 * 固定用于礼物队列的基础操作
 */
public interface GiftQueue {

    void add(GiftQueueItem event);

    GiftQueueItem poll();

    GiftQueueItem peek();

    boolean isEmpty();

    void removeByType(int type);

    void setListener(Listener listener);

    interface Listener {
        void onEvicted(GiftQueueItem old);
    }
}
