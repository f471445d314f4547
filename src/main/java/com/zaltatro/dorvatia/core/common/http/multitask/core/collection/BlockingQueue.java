/*
 * Adapts the JDK linked blocking queue to ListableQueue; the no-argument constructor leaves it
 * bounded only by Integer.MAX_VALUE.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.core.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class BlockingQueue<E> extends LinkedBlockingQueue<E> implements ListableQueue<E>{

    public BlockingQueue() {
        super();
    }
    
    public BlockingQueue(int capacity) {
        super(capacity);
    }
    
    public BlockingQueue(Collection<? extends E> collection) {
        super(collection);
    }

    @Override
    public List<E> toList() {
        // Copies the current elements in head-to-tail order; later queue changes do not reach the
        // returned list.
        return new ArrayList<E>(this);
    }
}
