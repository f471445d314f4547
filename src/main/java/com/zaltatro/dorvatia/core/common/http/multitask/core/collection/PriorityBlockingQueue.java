/*
 * Adapts the JDK priority blocking queue to ListableQueue; poll returns the least element by
 * natural order or by the supplied comparator, and the queue grows with no capacity limit.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.core.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class PriorityBlockingQueue<E> extends java.util.concurrent.PriorityBlockingQueue<E> implements ListableQueue<E>{

    public PriorityBlockingQueue() {
        super();
    }
    
    public PriorityBlockingQueue(int initialCapacity) {
        super(initialCapacity);
    }
    
    public PriorityBlockingQueue(int initialCapacity, Comparator<? super E> comparator) {
        super(initialCapacity, comparator);
    }
    
    public PriorityBlockingQueue(Collection<? extends E> collection) {
        super(collection);
    }

    @Override
    public List<E> toList() {
        // The copy follows the queue's iterator, which has no particular order, so the list is not
        // sorted by priority.
        return new ArrayList<E>(this);
    }

}
