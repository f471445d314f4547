/*
 * Holds one boolean enabled flag, set by the constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

public class StateEvent {

    public boolean enabled;

    public StateEvent(boolean enabled){
        this.enabled=enabled;
    }
}
