/*
 * Reports an amount of time to add and whether it applies.
 */
package com.zaltatro.dorvatia.push.websocket.retry.event;

public interface TimeIncreaseProperty {

    /**
     * @return 增加的值
     */
    long increaseTime();

    boolean isOpen();
}
