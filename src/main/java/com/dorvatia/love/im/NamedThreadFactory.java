/*
 * Wraps the JDK default thread factory so that each new thread gets a fixed priority and a name
 * made of the prefix and a sequence number from a counter owned by this factory instance.
 */
package com.dorvatia.love.im;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCounter = new AtomicInteger(0);

    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    private final String namePrefix;

    private final int priority;

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread newThread = defaultFactory.newThread(r);
        // getAndIncrement is atomic, so concurrent calls never share a suffix; with prefix "im"
        // the first two threads are named "im-0" and "im-1".
        newThread.setName(namePrefix + '-' + threadCounter.getAndIncrement());
        newThread.setPriority(priority);
        return newThread;
    }
}
