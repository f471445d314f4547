/*
 * Holds one boolean enabled flag, set by the constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

public class SwitchEvent {

    public boolean enabled;

    public SwitchEvent(boolean enabled){
        this.enabled=enabled;
    }
}
