/*
 * Event type that holds no data and has only a no-argument constructor.
 */
package com.dorvatia.love.core.hotfix.event;

public class PlaceholderEvent {

    public PlaceholderEvent() {
    }
}
