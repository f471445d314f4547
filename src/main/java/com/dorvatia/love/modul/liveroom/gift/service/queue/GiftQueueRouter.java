/*
 * Routes gift queue operations to one priority queue per source type listed in
 * AnimSourceTypes.sourceTypes. Type 3 gets a TieredGiftQueue, type 1 gets none, and every other
 * type gets a BasicGiftQueue. Lookups for source 1 are redirected to the queue of source 0.
 * Operations on a source without a queue do nothing and report empty, null or priority -1.
 */
package com.dorvatia.love.modul.liveroom.gift.service.queue;

import android.util.SparseArray;

import com.dorvatia.love.modul.liveroom.gift.service.common.entity.AnimSourceTypes;

public class GiftQueueRouter {
    private SparseArray<PriorityGiftQueue> queues = new SparseArray<>();

    public GiftQueueRouter() {
        registerQueues();
    }

    private void registerQueues() {
        for (int sourceType : AnimSourceTypes.sourceTypes) {
            switch (sourceType) {
                case 1:
                    break;
                case 3:
                    queues.put(sourceType, new TieredGiftQueue());
                    break;
                default:
                    queues.put(sourceType, new BasicGiftQueue());
                    break;
            }
        }
    }

    private PriorityGiftQueue queueFor(int sourceType) {
        // Source 1 shares the queue of source 0, which exists only if 0 is listed in sourceTypes.
        if (sourceType == 1) sourceType = 0;
        return queues.get(sourceType);
    }

    public void enqueue(int sourceType, GiftQueueItem item) {
        GiftQueue queue = queueFor(sourceType);
        if (queue == null) return;
        queue.add(item);
    }

    public GiftQueueItem dequeue(int sourceType) {
        GiftQueue queue = queueFor(sourceType);
        if (queue == null) return null;
        return queue.poll();
    }

    public GiftQueueItem peek(int sourceType) {
        GiftQueue queue = queueFor(sourceType);
        if (queue == null) return null;
        return queue.peek();
    }

    public boolean isEmpty(int sourceType) {
        GiftQueue queue = queueFor(sourceType);
        return queue == null ? true : queue.isEmpty();
    }

    public void removeByType(int giftType) {
        // Because 1 maps to 0, the queue for source 0 can be visited twice here; repeating a
        // removal or setting the same listener again leaves the same result.
        for (int sourceType : AnimSourceTypes.sourceTypes) {
            GiftQueue queue = queueFor(sourceType);
            if (queue != null) queue.removeByType(giftType);
        }
    }

    public void setListener(GiftQueue.Listener listener) {
        for (int sourceType : AnimSourceTypes.sourceTypes) {
            GiftQueue queue = queueFor(sourceType);
            if (queue != null) queue.setListener(listener);
        }
    }

    public int priority(int sourceType, GiftQueueItem item) {
        PriorityGiftQueue queue = queueFor(sourceType);
        return queue == null ? -1 : queue.priority(item);
    }
}
