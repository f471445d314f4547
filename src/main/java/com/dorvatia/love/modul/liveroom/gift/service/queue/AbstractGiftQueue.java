/*
 * Priority gift queue built from one FIFO per level, drained in the order the subclass lists its
 * levels. Items whose gift has a unique mode are indexed by key while they are queued. A later
 * arrival with the same key is merged into the queued item, which may promote it, instead of being
 * added. Each level has a capacity, and overflow drops that level's oldest item and reports it to
 * the listener. Every removal path clears the key index for the removed item.
 */
package com.dorvatia.love.modul.liveroom.gift.service.queue;

import android.util.SparseArray;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbstractGiftQueue implements PriorityGiftQueue {
    private SparseArray<Queue<GiftQueueItem>> queues = new SparseArray<>();
    protected GiftQueue.Listener listener;
    private Map<String, GiftQueueItem> itemsByKey = new ConcurrentHashMap<>();

    protected int[] types;

    /**
     * 队列的各个级别，排在前面的级别优先出队
     */
    protected abstract int[] types();

    public AbstractGiftQueue() {
        // types() runs from this constructor before subclass fields are initialised, so it must
        // return a fixed array that does not use instance state.
        this.types = types();
        for (int type : types) {
            queues.put(type, new ConcurrentLinkedQueue<GiftQueueItem>());
        }
    }

    /**
     * 添加、合并逻辑
     * 1、判断是否独立的礼物，如果不是独立的礼物，直接添加到队列中去。（注意队列长度）
     * 2、如果是独立的礼物，根据独立礼物的条件将该礼物进行合并
     * 3、根据合并后，是否级别变化了
     */
    @Override
    public void add(GiftQueueItem item) {
        if (item == null) return;
        if (item.isUnique()) {
            GiftQueueItem uniqueItem = itemsByKey.get(item.getKey());
            if (uniqueItem != null) { // 已经有
                mergeInto(uniqueItem, item);
                return;
            } else { // 第一次
                // The first unique item for a key becomes the merge target for later items with
                // that key until it leaves the queue.
                itemsByKey.put(item.getKey(), item);
            }
        }
        int type = priority(item);
        Queue<GiftQueueItem> queue = queues.get(type);
        if (queue == null) return;
        // Eviction removes the head of the level. For example, in BasicGiftQueue a 1001st level-2
        // item pushes out the oldest of the 1000 already there.
        if (queue.size() >= capacityOf(type)) {
            GiftQueueItem old = queue.poll();
            forget(old);
            evict(old);
        }
        queue.add(item);
    }

    /**
     * 当礼物有合并行为的时候，有可能这个礼物的的队列现在属于高等级了。
     * 这时候需要将该礼物移动到更高优先级的礼物列表中
     */
    private void mergeInto(GiftQueueItem old, GiftQueueItem newItem) {
        int oldPriority = priority(old);
        old.merge(newItem);
        // The target level comes from the incoming item, and in both subclasses lower numbers are
        // drained first. The merged item therefore only ever moves up, to the tail of the higher
        // level.
        int newPriority = priority(newItem);
        if (newPriority < oldPriority) {
            Queue<GiftQueueItem> oldQueue = queues.get(oldPriority);
            Queue<GiftQueueItem> newQueue = queues.get(newPriority);
            oldQueue.remove(old);
            newQueue.add(old);
        }
    }

    @Override
    public GiftQueueItem poll() {
        for (int type : types) {
            Queue<GiftQueueItem> queue = queues.get(type);
            if (!queue.isEmpty()) {
                GiftQueueItem item = queue.poll();
                // Clearing the index here means the next item with this key starts a new entry.
                forget(item);
                return item;
            }
        }
        return null;
    }

    @Override
    public GiftQueueItem peek() {
        for (int type : types) {
            Queue<GiftQueueItem> queue = queues.get(type);
            if (!queue.isEmpty()) {
                return queue.peek();
            }
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        for (int type : types) {
            Queue<GiftQueueItem> queue = queues.get(type);
            if (!queue.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void removeByType(int type) {
        for (int giftType : types) {
            Queue<GiftQueueItem> queue = queues.get(giftType);
            GiftQueueItem item;
            if (!queue.isEmpty()) {
                for (Iterator<GiftQueueItem> iterator = queue.iterator(); iterator.hasNext(); ) {
                    item = iterator.next();
                    if (item != null && item.getGift() != null && item.getGift().giftType == type) {
                        iterator.remove();
                        forget(item);
                    }
                }
            }
        }

    }

    @Override
    public void setListener(GiftQueue.Listener listener) {
        this.listener = listener;
    }

    /**
     * 该级别队列的最大长度
     */
    protected abstract int capacityOf(int type);

    private void evict(GiftQueueItem item) {
        if (listener != null) {
            listener.onEvicted(item);
        }
    }

    private void forget(GiftQueueItem item) {
        // The identity check keeps the index entry when a non-unique item that shares the key is
        // removed.
        if (item != null && itemsByKey.get(item.getKey()) == item) {
            itemsByKey.remove(item.getKey());
        }
    }
}
