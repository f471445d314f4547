/*
 * Holds one boolean visible flag. The constructor always overwrites its false default.
 */
package com.dorvatia.love.modul.liveroom.event;

public class VisibilityEvent {
    public boolean visible=false;

   public VisibilityEvent(boolean isVisible){
        this.visible=isVisible;
    }
}
