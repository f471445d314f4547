/*
 * Event with text fixed at construction, plus a mutable count and selected flag.
 */
package com.dorvatia.love.modul.user.event;

public class MessageEvent {

    public int count = 0;
    public boolean selected;
    final public String text;

    public MessageEvent(String name) {
        this.text = name;
    }

}
