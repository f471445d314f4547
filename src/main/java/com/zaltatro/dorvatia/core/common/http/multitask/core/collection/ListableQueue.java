/*
 * Declares the queue operations the multitask code relies on, so a FIFO or a priority blocking
 * queue can be used in the same place, plus a list snapshot.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.core.collection;

import java.util.List;
import java.util.concurrent.TimeUnit;

public interface ListableQueue<T> {
    
    /**
     * @throws IllegalStateException    在容量已满的时候执行该操作
     */
    boolean add(T e);
    
    /**
     * 弹出队列头部的对象
     * 
     * @return  队列头部的对象，若等待超时后队列仍为空，则返回null
     */
    T poll(long timeout, TimeUnit unit) throws InterruptedException;
    
    boolean remove(Object o);
    
    boolean isEmpty();
    
    int size();
    
    List<T> toList();
}
