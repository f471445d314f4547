/*
 * Event holding a mutable visible flag set at construction.
 */
package com.dorvatia.love.modul.user.event;

public class VisibilityEvent {
    public boolean visible;
    public VisibilityEvent(boolean visible){
        this.visible = visible;
    }
}
